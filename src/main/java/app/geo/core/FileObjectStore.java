package app.geo.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FileObjectStore {

    private File directory;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> pendingSave;

    public FileObjectStore(Context context) {
        super();
        // Mode 0 is Context.MODE_PRIVATE, so the directory belongs to this app alone.
        directory = context.getDir("Archive", 0);
        // One thread only, so delayed saves never run at the same time as each other.
        executor = Executors.newScheduledThreadPool(1);
        if (executor instanceof ScheduledThreadPoolExecutor) {
            ((ScheduledThreadPoolExecutor) executor)
                    .setThreadFactory(new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread Se = new Thread(r);
                            Se.setPriority(Thread.MIN_PRIORITY);
                            Se.setName("serializer");
                            return Se;
                        }
                    });
        }
    }

    /**
     * This method is used to serialize the object. This method serialize any
     * object and save to the data in it with the given key as the file name.
     *
     * @param data Data to be stored in the file.
     * @param key  File name for the file that will be created on internal storage.
     * @return return true if the data was saved successfully.
     */
    private boolean saveToFile(Object data, String key) {
        // Saves from the public save and from the serializer thread share this lock, so only one
        // write runs at a time and pendingSave is not changed while another thread is cancelling
        // it.
        synchronized (this) {
            File file = null;
            FileOutputStream Fout = null;
            ObjectOutputStream OOSer = null;
            boolean saved = false;
            try {
                file = new File(directory, key);
                // Opening the stream truncates any existing file under the same key, so a failed
                // write can leave a partial or empty file.
                Fout = new FileOutputStream(file);
                OOSer = new ObjectOutputStream(Fout);
                OOSer.writeObject(data);
                saved = true;
            } catch (FileNotFoundException FNFEx) {
                Log.e(getClass().getName(),
                        "FileNotFoundException : While serializing the object. | "
                                + FNFEx.getMessage());
            } catch (IOException IOEx) {
                Log.e(getClass().getName(),
                        "IOException : While serializing the object. | "
                                + IOEx.getMessage());
            } catch (StackOverflowError soE) {
                Log.e(getClass().getName(),
                        "StackOverflowError : While serializing the object. | "
                                + soE.getMessage());

            } catch (Exception ex) {
                Log.e(getClass().getName(),
                        "Exception : While serializing the object. | "
                                + ex.getMessage());

            } finally {
                try {
                    if (null != OOSer) {
                        OOSer.close();
                    }
                    if (null != Fout) {
                        Fout.close();
                    }
                    // A delayed save that has already run is forgotten; one still waiting is
                    // left to run, so its data is still written.
                    if (null != pendingSave && pendingSave.isDone()) {
                        pendingSave = null;
                    }
                } catch (IOException IOEx) {
                    Log.e(FileObjectStore.class.getName(),
                            "IOException : While closing stream. | "
                                    + IOEx.getMessage());
                }
            }

            return saved;
        }
    }


    /**
     * This method is used to serialize the object. This method serialize any
     * object and save to the data in it with the given key as the file name.
     *
     * @param data Object to be serialized.
     * @param key  File name for the file that will be created on internal storage.
     */
    public synchronized void save(Object data, String key) {
        // The return value is dropped, so a failed write is only visible in the log.
        saveToFile(data, key);
    }

    /**
     * This method is used to de-serialize an object. This method takes a file
     * name, and looks for the file using it on internal storage. If the file is
     * found then de-serialize that data, and pass it back.
     * <b>This method runs on the calling thread, so for big files call it
     * from a separate thread.</b>
     *
     * @param key File name for the file that needs to be de-serialize.
     * @return Object of data that will be de-serialized using the file name.
     */
    public Object readFromFile(String key) {
        Object data = null;
        FileInputStream FIn = null;
        ObjectInputStream OIS = null;
        try {
            File file = new File(directory, key);
            // A missing file returns null, the same as a failed read, so callers cannot tell the
            // two apart.
            if (!file.exists()) {
                return null;
            }
            FIn = new FileInputStream(file);
            OIS = new ObjectInputStream(FIn);
            // Deserialization failures are logged and the method returns null rather than
            // throwing.
            data = OIS.readObject();
        } catch (ClassNotFoundException ClassNFEx) {

            Log.e(getClass().getName(),
                    "ClassNotFoundException : while deserializing object. | "
                            + ClassNFEx.getMessage());
        } catch (FileNotFoundException FNFEx) {

            Log.d(getClass().getName(),
                    "FileNotFoundException : while deserializing object. | "
                            + FNFEx.getMessage());

        } catch (IOException IOEx) {

            Log.e(getClass().getName(),
                    "IOException : while deserializing object. | "
                            + IOEx.getMessage());

        } finally {
            try {
                if (null != OIS) {
                    OIS.close();
                }
                if (null != FIn) {
                    FIn.close();
                }
            } catch (IOException IOEx) {
                Log.e(FileObjectStore.class.getName(),
                        "IOException : While closing stream. | "
                                + IOEx.getMessage());
            }
        }
        return data;

    }

    /*
     * This method saves the data to the file after a delay of 1 second in a
     * separate thread. Any pending delayed save is cancelled and replaced by
     * the new one.
     *
     * @param value Object to be serialized.
     *
     * @param modName File name for the serialized file.
     */
    public synchronized void saveDelayed(final Object value, final String modName) {
        if (null != pendingSave) {
            // Only the latest value is written: a save still waiting is replaced, so rapid calls
            // within one second collapse into one write.
            pendingSave.cancel(true);
            pendingSave = null;
        }
        // Runs on the single low-priority "serializer" thread, which keeps writes in order and off
        // the caller's thread.
        pendingSave = executor.schedule(new Runnable() {
            @Override
            public void run() {
                saveToFile(value, modName);
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }
}
