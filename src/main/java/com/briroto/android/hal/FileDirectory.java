/*
 * Wraps one folder on the device as a GDirectory, either in the app's private files area or under
 * external storage, and gives access to files in it by name. The static open methods build the
 * path, optionally create it, and return the wrapper only when the folder exists. The read and
 * write methods resolve each name against that folder, catch every Throwable, and report failure
 * as null or false instead of throwing; readText and writeText add UTF-8 conversion on top of the
 * binary calls.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.os.Environment;

import com.briroto.android.lib.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class FileDirectory implements GDirectory
{
    //===== Members ==========================

    private File                m_directory;

    //===== Methods ==========================

    public FileDirectory(Context context, String subdir, boolean isPrivate, boolean allowCreate)
    {
        m_directory = null;

        // Example for a private folder with subdir "cache": the path becomes the files dir plus
        // "/briroto/cache"; when Helpers.isEmpty(subdir) is true it stops at "/briroto".
        if (isPrivate)
        {
            // Private storage is filesDir/briroto, with an optional subdir on the end.
            String dirPath = getBaseDirectory(context);
            if (!Helpers.isEmpty(subdir))
            {
                dirPath += "/" + subdir;
            }

            m_directory = new File(dirPath);
        }
        else
        {
            File baseDir = Environment.getExternalStorageDirectory();
            // Public storage sits under external storage, in this package's cache/briroto folder.
            String dirPath = "/Android/data/" + context.getPackageName() + "/cache/briroto";
            if (!Helpers.isEmpty(subdir))
            {
                dirPath += "/" + subdir;
            }

            // dirPath starts with a slash and File(parent, child) joins it under the external
            // storage root, giving root/Android/data/package/cache/briroto with an optional
            // subdir.
            m_directory = new File(baseDir, dirPath);
        }

        // Create directories as requested.
        if (allowCreate)
        {
            try
            {
                // mkdirs also creates missing parent folders and returns false rather than
                // throwing when it cannot, so a failure only shows later through exists().
                m_directory.mkdirs();
            }
            catch (Throwable ex)
            {
                Debug.ex(ex, false);
            }
        }
    }

    /**
     * Checks the disk at call time, so a folder removed after construction reports false.
     */
    private boolean exists()
    {
        return (null != m_directory) && m_directory.exists();
    }

    public static String getBaseDirectory(Context context)
    {
        return context.getFilesDir().getPath() + "/briroto";
    }

    public static GDirectory openDirectory(Context context, String subdir, boolean isPrivate, boolean allowCreate)
    {
        // Object to return.
        FileDirectory ret = null;

        try
        {
            // Attempt to open.
            FileDirectory dir = new FileDirectory(context, subdir, isPrivate, allowCreate);
            // Returns null when the folder is absent, so a caller passing allowCreate false gets
            // null for a folder that was never made.
            if (dir.exists())
            {
                // Success!  Save off result to return.
                ret = dir;
            }
        }
        catch (Throwable ex)
        {
        }

        return ret;
    }

    /**
     * Does the same work as openDirectory; construction errors are swallowed here as well and
     * yield null.
     */
    public static GDirectory openDirectoryQuietly(Context context, String subdir, boolean isPrivate, boolean allowCreate)
    {
        // Object to return.
        FileDirectory ret = null;

        try
        {
            // Attempt to open.
            FileDirectory dir = new FileDirectory(context, subdir, isPrivate, allowCreate);
            if (dir.exists())
            {
                // Success!  Save off result to return.
                ret = dir;
            }
        }
        catch (Throwable ex)
        {
        }

        return ret;
    }

    //===== GDirectory =======================

    @Override
    public boolean deleteFile(String name)
    {
        // Delete file.
        boolean ret = false;
        try
        {
            // Returns false when the file is missing or cannot be removed; File.delete also
            // returns false for a non-empty subfolder.
            ret = new File(m_directory, name).delete();
        }
        catch (Throwable ex)
        {
        }
        return ret;
    }

    @Override
    public GVector<String> getContents()
    {
        // Everything found.
        GVector<String> found = new GVector<String>();

        try
        {
            // Scan directory.
            File[] files = m_directory.listFiles();
            // listFiles returns null on an I/O error, in which case the result is an empty vector,
            // never null.
            if (null != files)
            {
                // Pull out file names.
                int count = files.length;
                for (int ii = 0; ii < count; ++ii)
                {
                    // Pull out name of each file.
                    String filename = files[ii].getName();
                    if (!Helpers.isEmpty(filename))
                    {
                        found.add(filename);
                    }
                }
            }
        }
        catch (Throwable ex)
        {
        }

        return found;
    }

    @Override
    public boolean hasFile(String name)
    {
        // Perform check.
        boolean ret = false;
        try
        {
            ret = new File(m_directory, name).isFile();
        }
        catch (Throwable ex)
        {
        }
        return ret;
    }

    @Override
    public byte[] readBinary(String filename)
    {
        // Load file.
        byte[] bytes = null;
        FileInputStream ins = null;
        try
        {
            File file = new File(m_directory, filename);
            if (file.isFile())
            {
                // read may return fewer bytes than asked, so the loop advances pos until the full
                // length is filled or read returns -1 at end of stream.
                int length = (int)file.length();
                bytes = new byte[length];
                ins = new FileInputStream(file);
                int pos = 0;
                while (pos < length)
                {
                    int num = ins.read(bytes, pos, length-pos);
                    if (num < 0)
                    {
                        break;
                    }
                    pos += num;
                }
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
            // Any error discards the partial data, so callers see null just as they do for a
            // missing file.
            bytes = null;
        }
        finally
        {
            if (ins != null)
            {
                try
                {
                    ins.close();
                }
                catch (Throwable ex)
                {
                    Debug.ex(ex, false);
                }
            }
        }
        return bytes;
    }

    @Override
    public String readText(String filename)
    {
        // Load file.
        String str = null;
        try
        {
            byte[] bytes = readBinary(filename);
            if (null != bytes)
            {
                // Bytes are decoded as UTF-8, the same encoding writeText uses.
                str = new String(bytes,"UTF-8");
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
            str = null;
        }
        return str;
    }

    @Override
    public boolean writeBinary(String filename, byte[] buf, int length)
    {
        // Save file.
        boolean success = false;
        FileOutputStream outs = null;
        try
        {
            File file = new File(m_directory, filename);
            // FileOutputStream truncates an existing file, so a write replaces the old contents
            // rather than appending.
            if (file.exists() || file.createNewFile())
            {
                outs = new FileOutputStream(file);
                // Only the first length bytes of buf are stored, e.g. length 10 with a 64-byte
                // buffer writes 10 bytes.
                outs.write(buf,0,length);
                success = true;
            }
            else
            {
                Debug.log(5, "Failed to create file " + file.getAbsolutePath());
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
            success = false;
        }
        finally
        {
            if (outs != null)
            {
                try
                {
                    outs.close();
                }
                catch (Throwable ex)
                {
                    Debug.ex(ex, false);
                }
            }
        }
        return success;
    }

    @Override
    public boolean writeText(String filename, String text)
    {
        // Save file.
        boolean success = false;
        try
        {
            // A null text throws here and is caught, so the call returns false.
            byte[] bytes = text.getBytes("UTF-8");
            success = writeBinary(filename, bytes, bytes.length);
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
            success = false;
        }

        return success;
    }
}
