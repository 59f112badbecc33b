package com.aldenix.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.aldenix.core.model.Category;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class CategoryDao {
    /**
     * Used only by deleteCategories; the other queries spell the table name out.
     */
    private final String TABLE_NAME = "tableCategory";

    @Query("SELECT * FROM tableCategory ORDER BY feedId, name")
    public abstract List<Category> getAll();

    @Query("SELECT * FROM tableCategory WHERE uid = :id")
    public abstract Category getById(String id);

    @Query("SELECT * FROM tableCategory WHERE feedId = :id ORDER BY uid, feedId")
    public abstract List<Category> getWithFeedId(String id);

    /**
     * Picks the generic categories: those named all, global or chat, plus any with a null name
     * or no feed.
     */
    @Query("SELECT * FROM tableCategory WHERE (name in ('all', 'global', 'chat')) OR (name is null) OR (feedId is null)")
    public abstract List<Category> getWithNoFeedId();

    /**
     * IGNORE makes a conflicting insert return -1 instead of throwing, which upsert relies on.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Category item);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void update(Category item);

    // Inserts the item, or updates it when the insert was ignored because it already exists
    public long upsert(Category item) {
        long id = this.insert(item);
        // A -1 means the row already exists, so it is updated instead. The -1 is still returned to
        // the caller.
        if (id == -1) this.update(item);

        return id;
    }

    /**
     * Insert a multiple records into the database
     * @param items Receives an array of records to insert.
     * @return Returns an array of row index for the new records created.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<Category> items);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract void updateAll(List<Category> items);

    /**
     * This method inserts or updates a set of records depending on whether they exist in the db.
     * @param items A list of items to either insert or update
     */
    public List<Long> upsertAll(List<Category> items) {
        // The returned ids match items by position, so a -1 at index i marks items.get(i) as
        // already stored.
        List<Long> insertItems = this.insertAll(items);

        int count = 0;
        for (Long insertItem : insertItems) {
            if (insertItem == -1) count++;
        }

        if (count > 0) {
            List<Category> updateItems = new ArrayList<>(count);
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
    public abstract void deleteAll(List<Category> t);

    @Delete
    public abstract void delete(Category t);

    @Query("DELETE FROM tableCategory WHERE uid = :id")
    public abstract int deleteById(String id);

    @Query("DELETE FROM " + TABLE_NAME)
    public abstract void deleteCategories();

    /**
     * With remove set, this reads the category and then deletes it, returning what was read;
     * nothing is deleted when no row matches, and null is returned.
     */
    public Category getById(String id, boolean remove) {
        Category category = getById(id);
        if(remove && category != null) delete(category);

        return category;
    }
}
