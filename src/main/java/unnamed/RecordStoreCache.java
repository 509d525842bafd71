/*
 * Keeps key-value pairs in memory and mirrors them into a MIDP RecordStore, with one record per
 * key. start reloads every record into values through readRecord and remembers each key's record
 * ID. flush then applies the pending cache map: entries equal to nullMarker delete their record,
 * new keys add a record, and existing keys overwrite theirs with writeRecord's output. Each pass
 * opens the store and closes it in finally, and failures are logged rather than thrown. values,
 * cache, nullMarker, name and transform are inherited.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Hashtable based cache of key-value pairs, persisted in a {@link RecordStore} on the device.
 */
public class RecordStoreCache extends unnamed.RecordStore {

    /** hashtable that maps key values to record ids */
    private Hashtable recordIds = new Hashtable();

    private static Logger log = Logger.getLogger(RecordStoreCache.class);

    /**
     * @param name the record store name
     * @param encoder a cipher instance
     */
    public RecordStoreCache(String name, Cipher encoder) {
        super(name, encoder);
        if (log.isTraceEnabled()) {
            log.trace(new StringBuffer().append(getClass().getName()).append(" init").toString());
        }
    }

    /** read vectors from record store */
    public void start() {
        // values is emptied first so that a reload does not keep entries from an earlier load.
        values.clear();
        RecordStore store = null;
        RecordEnumeration enumer = null;
        ByteBufferInputStream buffer = null;
        try {
            store = openStore(name);

            // With no filter, no comparator and keepUpdated set to false, this is a one-time pass
            // over all records in an unspecified order.
            enumer = store.enumerateRecords(null, null, false);

            int offset = -1;
            int length = -1;
            // The read buffer starts at 128 bytes and only grows; for example, a 200-byte record
            // replaces it with a 200-byte array.
            byte[] data = new byte[128];
            while (enumer.hasNextElement()) {
                int id = enumer.nextRecordId();
                length = store.getRecordSize(id);
                // Records under 3 bytes are deleted as corrupt. That check sits in the else
                // branch, so it applies only to records that fit in the current buffer.
                if (length > data.length) {
                    // reallocate if memory is too small
                    data = new byte[length];
                } else if (length < 3) {
                    // remove corrupt records
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuffer().append("entry too small, removing: ").append(id).toString());
                    }
                    store.deleteRecord(id);
                    continue;
                }

                // reuse the buffer, overwriting previous content
                store.getRecord(id, data, 0);
                if (buffer == null) {
                    buffer = new ByteBufferInputStream(data, 0, length);
                } else {
                    // The stream is limited to length, so bytes left in data from a longer earlier
                    // record are never read.
                    buffer.setBuffer(data, 0, length);
                }
                // readRecord returns the key at index 0 and the value at index 1.
                Object vector[] = readRecord(buffer, transform);

                values.put(vector[0], vector[1]);
                // Record IDs are kept so that flush can update or delete a record instead of
                // adding a duplicate.
                recordIds.put(vector[0], new Integer(id));
            }
        } catch (Exception any) {
            // Any failure stops the load, but entries read before it stay in values.
            any.printStackTrace();
            log.error(new StringBuffer().append("Failed to load store: ").append(name).toString(), any);
        } finally {
            closeStore(store);
            if (enumer != null) {
                enumer.destroy();
            }
        }
    }

    /**
     * @param name the record store name
     * @return the opened RecordStore
     * @throws CodedException2 if the record store cannot be opened
     */
    private final RecordStore openStore(String name)
            throws CodedException2 {
        RecordStore store = null;
        boolean clean = false;
        try {
            // Opens the store by name, creating it if needed, with private authorization mode (0)
            // and write access.
            store = RecordStore.openRecordStore(name, true, 0, true);
            if (store == null) {
                // A null store becomes an IOException so that it is reported through the generic
                // catch with code 12.
                throw new IOException("Null RecordStore!");
            }
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("record store open ").append(name).toString());
            }
            return store;
        } catch (RecordStoreFullException rsfe) {
            // A full store maps to code 11; every other failure maps to code 12.
            clean = true;
            throw new CodedException2(11, rsfe);
        } catch (RecordStoreException rse) {
            clean = true;
            throw new CodedException2(12, rse);
        } catch (Exception e) {
            clean = true;
            throw new CodedException2(12, e);
        } finally {
            // try to close, if there was an error and recordstore is not null
            if (clean && store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception abnormal) {
                    log.warn("unexpected: ", abnormal);
                } catch (Error fatal) {
                    log.warn("unexpected: ", fatal);
                }
            }
        }
    }

    private final void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            } else if (log.isDebugEnabled()) {
                log.debug("cannot close null recordstore");
            }
        } catch (Exception any) {
            log.warn("closing recordstore failed", any);
        } catch (Error e) {
            log.warn("closing recordstore failed", e);
        }
    }

    /** write record (vector) updates, incl. removals */
    public void flush() {
        // The lock on cache is held for the whole pass, including all store I/O.
        synchronized (cache) {
            RecordStore store = null;
            ByteBuffer buffer = new ByteBuffer(256);
            String key;
            Object value;

            int updates = 0;
            try {
                store = openStore(name);

                Enumeration e = cache.keys();
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    value = cache.get(key);

                    // The removal marker is recognised by identity, not by equals.
                    if (value == nullMarker) {
                        // already vanished, just remove the record
                        values.remove(key);
                        if (recordIds.containsKey(key)) {
                            // remove
                            store.deleteRecord(((Integer) recordIds.get(key)).intValue());
                            recordIds.remove(key);
                            if (log.isTraceEnabled()) {
                                log.trace(new StringBuffer().append("removed: ").append(key).toString());
                            }
                        }
                    } else {
                        // update
                        buffer.reset();
                        writeRecord(key, value, buffer, transform);

                        Integer id = (Integer) recordIds.get(key);
                        if (id == null) {
                            // first time creation
                            int newId = store.addRecord(buffer.getBytes(), 0, buffer.size());
                            recordIds.put(key, new Integer(newId));
                            if (log.isTraceEnabled()) {
                                log.trace(new StringBuffer().append("added: ").append(key).toString());
                            }
                        } else {
                            // update content of existing record
                            store.setRecord(id.intValue(), buffer.getBytes(), 0, buffer.size());
                            if (log.isTraceEnabled()) {
                                log.trace(new StringBuffer().append("updated: ").append(key).toString());
                            }
                        }
                    }
                    // Counts removals and writes alike, including removals of keys that never had
                    // a record.
                    ++updates;
                }
                // Runs only after every entry succeeds. If one throws, all pending changes stay
                // queued, including those already written to the store.
                cache.clear();

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("values updated: ").append(updates).toString());
                }

            } catch (Exception any) {
                any.printStackTrace();
                log.error(new StringBuffer().append("Failed to save store: ").append(name).toString(), any);
            } finally {
                if (store != null) {
                    closeStore(store);
                }
            }
        }
    }
}
