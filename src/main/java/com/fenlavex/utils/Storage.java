/*
 * Keeps int arrays for one room in prefs under keys that start with roomName. A counted entry
 * holds its key values followed by one count slot. add creates or raises it, consume and
 * getQuantity find it by all but their last argument, and isUnlocked looks for the full given
 * prefix. The constructor loads the saved data, and save writes it back.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;

import java.util.Arrays;

public class Storage extends BaseClass {

    private Array<int[]> storage;
    private String roomName;

    public Storage(Game game, String roomName) {
        super(game);
        storage = new Array<int[]>();
        this.roomName = roomName;
        load();
    }

    public void unlock(int... entry) {
        storage.add(entry);
    }

    public void store(int... entry) {
        storage.add(entry);
    }

    public void add(int... entry) {
        // Matches the first entry.length values. On an empty list, add(3, 7) stores [3, 7, 1], and
        // a second add(3, 7) makes it [3, 7, 2].
        int index = getIndex(entry.length, entry);
        if (index >= 0) {
            storage.get(index)[entry.length]++;
        } else {
            int[] entries = Arrays.copyOf(entry, entry.length + 1);
            entries[entries.length - 1] = 1;
            storage.add(entries);
        }
    }

    public void consume(int... entry) {
        // The last argument is only a placeholder: consume(3, 7, 0) matches on 3 and 7 and lowers
        // slot 2.
        int index = getIndex(entry.length - 1, entry);
        if (index >= 0) {
            storage.get(index)[entry.length - 1]--;
        }
    }

    public int getQuantity(int... entry) {
        // The entry must exist, because getIndex returns -1 otherwise and the lookup then throws.
        int index = getIndex(entry.length - 1, entry);
        return storage.get(index)[entry.length - 1];
    }

    public boolean isUnlocked(int... entry) {
        return getIndex(entry.length, entry) > -1;
    }

    /**
     * Returns the index of the first array at least entryLength long whose leading entryLength
     * values equal the given ones, or -1 if none does.
     */
    private int getIndex(int entryLength, int... entry) {
        for (int i = 0; i < storage.size; i++) {
            if (entryLength > storage.get(i).length) {
                continue;
            }
            boolean match = true;
            for (int j = 0; j < entryLength; j++) {
                if (entry[j] != storage.get(i)[j]) {
                    match = false;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    public void save() {
        // Each array is saved as comma-joined text under roomName plus its index, so [3, 7, 2]
        // becomes "3,7,2". The count of arrays goes under roomName + "StorageSize", and load reads
        // them back in the same order.
        prefs.putInteger(roomName + "StorageSize", storage.size);
        for (int i = 0; i < storage.size; i++) {
            int[] entry = storage.get(i);
            String s = "";
            for (int k = 0; k < entry.length; k++) {
                s += entry[k];
                if (k < entry.length - 1) {
                    s += ",";
                }
            }
            prefs.putString(roomName + i, s);
        }
    }

    public Array<int[]> getStorage() {
        return storage;
    }

    private void load() {
        int storageSize = prefs.getInteger(roomName + "StorageSize");
        for (int i = 0; i < storageSize; i++) {
            String[] stringEntries = prefs.getString(roomName + i).split(",");
            int[] entries = new int[stringEntries.length];
            for (int k = 0; k < stringEntries.length; k++) {
                entries[k] = Integer.parseInt(stringEntries[k]);
            }
            storage.add(entries);
        }
    }

}
