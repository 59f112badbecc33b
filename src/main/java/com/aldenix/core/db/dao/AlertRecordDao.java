package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.aldenix.core.model.AlertRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/***
 * Provides common CRUD methods for alert records.
 **/
@Dao
public abstract class AlertRecordDao {
    /**
     * Used only by deleteActivityRecords; the other queries spell the table name out.
     */
    private final String TABLE_NAME = "tableAlertRecord";

    @Query("SELECT * FROM tableAlertRecord WHERE id = :id")
    public abstract AlertRecord getActivityRecordById(String id);

    @Query("SELECT * FROM tableAlertRecord WHERE localSummaryId = :localSummaryId")
    public abstract List<AlertRecord> findByLocalSummaryId(String localSummaryId);

    @Query("SELECT * FROM tableAlertRecord WHERE userId = :userId ORDER BY timestamp DESC")
    public abstract List<AlertRecord> findByUserId(String userId);

    /**
     * IGNORE makes a conflicting insert return -1 instead of throwing, which upsert relies on to
     * spot existing rows.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(AlertRecord item);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(AlertRecord item);

    // Inserts the item, or updates it when the insert was ignored because it already exists
    public long upsert(AlertRecord item) {
        long id = this.insert(item);
        // -1 means a row with the same key already exists, so the item is written with an update.
        // The -1 is still returned, not the existing row id.
        if (id == -1) this.update(item);

        return id;
    }

    /**
     * Insert a multiple records into the database
     * @param items Receives an array of records to insert.
     * @return Returns an array of row index for the new records created.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<AlertRecord> items);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<AlertRecord> items);

    /**
     * This method inserts or updates a set of records depending on whether they exist in the db.
     * @param items A list of items to either insert or update
     */
    public List<Long> upsertAll(List<AlertRecord> items) {
        // Room returns one id per item, in the same order as items, which lets index i below map
        // each -1 back to its item.
        List<Long> insertItems = this.insertAll(items);

        int count = 0;
        for (Long insertItem : insertItems) {
            // Counted first so no list is built and no update runs when every item was new.
            if (insertItem == -1) count++;
        }

        if (count > 0) {
            List<AlertRecord> updateItems = new ArrayList<>(count);
            int i = 0;
            for (Long insertItem : insertItems) {

                if (insertItem == -1) {
                    updateItems.add(items.get(i));
                }
                i += 1;
            }

            this.updateAll(updateItems);
        }

        return insertItems;
    }

    @Delete()
    public abstract void deleteAll(List<AlertRecord> t);

    @Query("DELETE FROM tableAlertRecord WHERE id = :id")
    public abstract void deleteById(String id);

    /**
     * Deletes the records of a local summary that are missing from the given ids and returns them.
     *
     * @param localSummaryId Id of the local summary the items are associated with
     * @param serverIds If not null then only items whose ids are not in this set will be deleted.
     *                  If null then all matching records will be deleted.
     * @return A list of items deleted
     */
    public List<AlertRecord> deleteMissing(String localSummaryId, Set<String> serverIds) {
        // Example: stored ids {a, b, c} with serverIds {a, c} deletes and returns only b; an empty
        // set deletes all three.
        List<AlertRecord> items = findByLocalSummaryId(localSummaryId);
        List<AlertRecord> doomedItems = new ArrayList<>();

        if (serverIds == null) {
            doomedItems.addAll(items);
            // The null branch deletes here and again below; the second call finds no rows left to
            // remove.
            deleteAll(doomedItems);

        } else {
            for (AlertRecord item : items) {
                if (!serverIds.contains(item.getId()) ) doomedItems.add(item);
            }
        }

        deleteAll(doomedItems);

        return doomedItems;
    }

    @Query("DELETE FROM " + TABLE_NAME)
    public abstract void deleteActivityRecords();
}
