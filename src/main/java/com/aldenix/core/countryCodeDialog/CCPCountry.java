/*
 * Loads the country list from the countries.csv asset on the first call and caches it in a static
 * field for every later call. Each line is split into a name code, a phone code and a name, and
 * the list keeps the file's line order. Callers share one read-only list.
 */
package com.aldenix.core.countryCodeDialog;

import com.aldenix.core.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A country of the picker: ISO 3166 code, dialling code and English name, read from the asset
 * countries.csv ("code;+dial;name" per line, sorted by name).
 */
public class CCPCountry {

    /**
     * Null until the first successful load; afterwards it holds the same unmodifiable list for
     * every caller.
     */
    private static List<CCPCountry> masterCountries;

    private final String nameCode;
    private final String phoneCode;
    private final String name;

    private CCPCountry(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    /**
     * Synchronized so that two threads making the first call at the same time read the file only
     * once.
     */
    public static synchronized List<CCPCountry> getLibraryMasterCountriesEnglish() {
        if (masterCountries == null) {
            List<CCPCountry> countries = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    App.getContext().getAssets().open("countries.csv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The limit of 3 keeps any further ';' inside the name: "AB;+1;X;Y" gives the
                    // name "X;Y". A line with fewer than two separators, such as a blank one,
                    // gives fewer than three parts and is skipped.
                    String[] parts = line.split(";", 3);
                    if (parts.length == 3) countries.add(new CCPCountry(parts[0], parts[1], parts[2]));
                }
            } catch (IOException e) {
                // masterCountries stays null here, so the next call tries to read the asset again.
                throw new IllegalStateException(e);
            }
            masterCountries = Collections.unmodifiableList(countries);
        }
        return masterCountries;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
