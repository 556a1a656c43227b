package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Writes the files that several threads of the server write.
 */
public class SaveFileWithLock {

    /**
     * Writes a file while holding a lock.
     *
     * @param file <code>String</code> : the file.
     * @param data <code>byte[]</code> : its content.
     * @param lock <code>ReentrantLock</code> : the lock of the file.
     * @throws IOException if the file can't be written.
     */
    public static void writeFile(String file, byte[] data, ReentrantLock lock) throws IOException {
        // Only writers that share the same lock object for a file are kept apart; the caller owns
        // the lock and must use one per file.
        lock.lock();
        try {
            // Files.write creates the file or truncates it, so the data replaces the old content.
            Files.write(Paths.get(file), data);
        } finally {
            // Unlocking in finally frees the lock even when the write throws.
            lock.unlock();
        }
    }
}
