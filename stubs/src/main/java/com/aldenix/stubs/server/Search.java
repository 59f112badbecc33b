// Stand-in for the Algolia search service (POST /1/indexes/{index}/query, served by LocalServer): the index name
// picks the data in the Firebase Database stand-in ("hash": hashtag index, "forum": forums, else feeds) and the
// order ("latest": newest createdAt first, else most followers, or for hashtags most posts).
package com.aldenix.stubs.server;

import com.google.firebase.database.Repo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Search {
    /** Database paths searched (defaults "feeds", "forums", "hashtags"). */
    static final String FEEDS_PATH_PROPERTY = "aldenix.search.feeds", FORUMS_PATH_PROPERTY = "aldenix.search.forums",
            HASHTAGS_PATH_PROPERTY = "aldenix.search.hashtags";
    private static final List<String> TEXT_ATTRIBUTES = Arrays.asList("name", "bio", "category", "feedName");
    private static final Pattern NUMERIC = Pattern.compile("([\\w.]+)\\s*(<=|>=|!=|=|<|>)\\s*(-?[\\d.]+)");
    private static final Pattern FACET = Pattern.compile("([\\w.]+)\\s*:\\s*\"?(.*?)\"?");

    private Search() {
    }

    @SuppressWarnings("unchecked")
    static JsonObject query(String index, String params) {
        Map<String, String> p = new HashMap<>();
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        String kind = index.toLowerCase(Locale.ROOT);
        boolean hash = kind.contains("hash"), forum = !hash && kind.contains("forum");
        String path = hash ? System.getProperty(HASHTAGS_PATH_PROPERTY, "hashtags")
                : System.getProperty(forum ? FORUMS_PATH_PROPERTY : FEEDS_PATH_PROPERTY, forum ? "forums" : "feeds");
        Object data = Repo.read(path);
        List<Map<String, Object>> records = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                Map<String, Object> r = new LinkedHashMap<>();
                if (hash) {
                    r.put("name", e.getKey());
                    r.put("count", e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).size() : 0);
                } else if (e.getValue() instanceof Map) {
                    r.put("id", e.getKey());
                    r.putAll((Map<String, Object>) e.getValue());
                } else {
                    continue;
                }
                r.put("objectID", e.getKey());
                records.add(r);
            }
        }
        String text = p.getOrDefault("query", "");
        String filters = p.get("filters");
        records.removeIf(r -> !matches(r, text, hash) || filters != null && !filter(r, filters));
        String sort = kind.contains("latest") ? "createdAt" : hash ? "count" : "followers";
        records.sort((a, b) -> {
            int c = compare(b.get(sort), a.get(sort));
            return c != 0 ? c : String.valueOf(a.get("objectID")).compareTo(String.valueOf(b.get("objectID")));
        });

        int perPage = Math.max(1, integer(p.get("hitsPerPage"), 20)), page = Math.max(0, integer(p.get("page"), 0));
        List<String> attributes = attributes(p.get("attributesToRetrieve"));
        Gson gson = new Gson();
        JsonArray hits = new JsonArray();
        for (Map<String, Object> r : records.subList(Math.min(records.size(), page * perPage), Math.min(records.size(), (page + 1) * perPage))) {
            JsonObject h = new JsonObject();
            for (Map.Entry<String, Object> e : r.entrySet()) {
                if (attributes == null || attributes.contains(e.getKey()) || e.getKey().equals("objectID")) h.add(e.getKey(), gson.toJsonTree(e.getValue()));
            }
            hits.add(h);
        }
        JsonObject res = new JsonObject();
        res.add("hits", hits);
        res.addProperty("nbHits", records.size());
        res.addProperty("page", page);
        res.addProperty("nbPages", (records.size() + perPage - 1) / perPage);
        res.addProperty("hitsPerPage", perPage);
        res.addProperty("exhaustiveNbHits", true);
        res.addProperty("processingTimeMS", 1);
        res.addProperty("query", text);
        res.addProperty("params", params);
        return res;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int integer(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** null for all attributes. */
    private static List<String> attributes(String spec) {
        if (spec == null || spec.isEmpty()) return null;
        List<String> out = new ArrayList<>();
        if (spec.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(spec).getAsJsonArray()) out.add(e.getAsString());
        } else {
            for (String a : spec.split(",")) out.add(a.trim());
        }
        return out.contains("*") ? null : out;
    }

    /** Every word of the text begins a word of the record's name, bio, category or feed name. */
    private static boolean matches(Map<String, Object> r, String text, boolean hash) {
        StringBuilder sb = new StringBuilder();
        for (String a : hash ? Arrays.asList("name") : TEXT_ATTRIBUTES) if (r.get(a) instanceof String) sb.append(' ').append(r.get(a));
        List<String> words = Arrays.asList(sb.toString().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        for (String t : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!t.isEmpty() && words.stream().noneMatch(w -> w.startsWith(t))) return false;
        }
        return true;
    }

    /** Clauses joined by AND: numeric comparisons (booleans count as 0/1, a missing attribute as 0) and attr:"value". */
    private static boolean filter(Map<String, Object> r, String filters) {
        for (String clause : filters.split("(?i)\\s+AND\\s+")) {
            clause = clause.trim().replaceAll("^\\(+|\\)+$", "");
            Matcher m = NUMERIC.matcher(clause);
            if (m.matches()) {
                Object v = r.get(m.group(1));
                double a = v instanceof Number ? ((Number) v).doubleValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : 0;
                int c = Double.compare(a, Double.parseDouble(m.group(3)));
                String op = m.group(2);
                if (!(op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0)) return false;
                continue;
            }
            m = FACET.matcher(clause);
            if (m.matches() && !m.group(2).equals(String.valueOf(r.get(m.group(1))))) return false;
        }
        return true;
    }

    /** null lowest, then numbers, then strings. */
    private static int compare(Object a, Object b) {
        int ra = a == null ? 0 : a instanceof Number ? 1 : 2, rb = b == null ? 0 : b instanceof Number ? 1 : 2;
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 1) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 0 ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
