/*
 * Downloads a URL into a local file on a background thread, optionally driving an FProgressBar on
 * the Swing event thread and reporting success or failure through DownloadInterface callbacks. A
 * DownloadFile runs at most once at a time and not after success: downloadFile creates missing
 * folders, then streams the response in 1024-byte chunks. The volatile flags are written by the
 * worker and read by callers; cancelDownload interrupts the worker, which checks between chunks.
 */
package ui.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

import ui.components.FProgressBar;

public class WebUtils {
    
    public static class DownloadFile{
        
        /**
         * Worker thread while a download runs, null otherwise.
         */
        private volatile Thread downloading;
        private final String file;
        private final String url;
        private final FProgressBar jpb;
        private volatile boolean downloaded;
        private volatile boolean hadError;
        private final DownloadInterface downloadInterface;

        /**
         * Starts marked downloaded, so downloadFile does nothing on this instance.
         */
        public DownloadFile() {
            this(null,null,null,null);
            downloaded = true;
        }
        
        public DownloadFile( String urlString , String file , DownloadInterface downloadInterface ) {
            this(null, urlString, file, downloadInterface);
        }
        
        
        public DownloadFile( String urlString , String file ) {
            this(null, urlString, file, null);
        }
        
        
        public DownloadFile( FProgressBar jpb, String urlString , String file ) {
            this( jpb , urlString, file, null );
        }
        
        public DownloadFile( FProgressBar jpb, String urlString , String file, DownloadInterface downloadInterface ) {
            this.file = file;
            this.jpb = jpb;
            this.url = urlString;
            this.downloaded = false;
            this.downloading = null;
            this.hadError = false;
            this.downloadInterface = downloadInterface;
        }
        
        public boolean isDownloading(){
            return downloading != null;
        }
        
        public boolean isDownloaded(){
            return downloaded;
        }
        
        /**
         * True while the worker is still running and the file is not yet marked done.
         */
        public boolean haveToWait(){
            return !isDownloaded() && isDownloading();
        }
        
        /**
         * Uses path itself if it is already a directory, else its parent; returns true if that
         * folder exists or was created. On failure it reports through downloadInterface, if set,
         * and returns false; a bare file name with no parent also gives false.
         */
        private boolean createFolders( String path )
        {
            File sPath = new File(path);
                
            if(!sPath.isDirectory())
                sPath = sPath.getParentFile();

            if(sPath == null) return false;

            if(!sPath.exists()){
                try {

                    if(sPath.mkdirs()){
                        return true;
                    }
                    else{
                        if( downloadInterface != null )
                            downloadInterface.downloadError( new IOException("Could not create the path to file: "+ this.file ) );
                    }

                } catch (Exception ex) {

                    if( downloadInterface != null )
                        downloadInterface.downloadError( ex );
                }
            }
            else return true;

            return false;
        }
        
        public void downloadFile(){

            if( !isDownloading() && !isDownloaded() ){

                // A folder failure returns before any thread starts, so a later call can try
                // again.
                if( ! createFolders( file ) ) 
                    return;

                // Progress bar reset is posted to the event thread because this method may run on
                // any thread.
                if( jpb != null )
                    SwingUtilities.invokeLater(() -> {

                        jpb.setMaximum(100);
                        jpb.setMinimum(0);
                        jpb.setValue(0);
                        jpb.setToolTipText( "0%" );
                        jpb.setString("0%");
                        jpb.setVisible(true);
                        jpb.setEnabled(true);
                    });

                this.downloading = null;

                Runnable updatethread = () -> {
                    try {

                        URL url = new URL(this.url);
                        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                        // getContentLength gives -1 when the server sends no length.
                        long completeFileSize = httpConnection.getContentLength();

                        try(    BufferedInputStream in = new BufferedInputStream(httpConnection.getInputStream());
                                FileOutputStream fos = new FileOutputStream( file );
                                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024)
                            )
                        {
                            byte[] data = new byte[1024];
                            long downloadedFileSize = 0;

                            int x = 0;

                            while((x = in.read(data,0,1024))>=0){
                                // An interrupt from cancelDownload becomes an exception, so the
                                // catch sets hadError and the finally block does not mark the file
                                // downloaded.
                                if( Thread.interrupted() )
                                        throw new InterruptedException();

                                downloadedFileSize += x;

                                // E.g. 512000 of 1024000 bytes gives 50; a final local so the
                                // lambda can capture it.
                                final int currentProgress = (int)(((double)downloadedFileSize)/completeFileSize*100.0);

                                // With no content length (-1) the progress is unknown.
                                if( jpb != null && completeFileSize > 0 )
                                    SwingUtilities.invokeLater(() -> {
                                        jpb.setToolTipText( currentProgress+"%" );
                                        jpb.setString(currentProgress+"%");
                                        jpb.setValue(currentProgress);
                                    });

                                bout.write(data, 0, x);
                            }

                            // Set before the streams close; an exception while closing still
                            // reaches the catch and sets hadError to true.
                            this.hadError = false;
                        }

                    } catch (Exception e) {
                        this.hadError = true;

                        if( this.downloadInterface != null )
                            this.downloadInterface.downloadError( e );
                    }finally{
                        File nFile = new File( this.file );
                        
                        // A file left by an error or a cancel is not a download.
                        if( !this.hadError && nFile.exists() ) {
                            this.downloaded = true;
                            
                            if( this.downloadInterface != null )
                                this.downloadInterface.downloadedFile( this.file );
                        }
                        else this.downloaded = false;
                        // Cleared last, so haveToWait holds until downloaded is set.
                        this.downloading = null;
                    }
                };

                // Stored before start, so isDownloading is already true when downloadFile returns.
                downloading = new Thread( updatethread );
                downloading.start();
            }
        }
        
        public void cancelDownload()
        {
            // Does nothing when idle; the worker reacts at its next chunk check.
            if( isDownloading() )
                downloading.interrupt();
        }

        public String getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHadError() {
            return hadError;
        }
        
        /**
         * downloadedFile and worker errors are called on the download thread, not the event
         * thread; a folder error from createFolders is reported on the caller's thread.
         */
        public interface DownloadInterface
        {
            public void downloadedFile( String file );
            public void downloadError( Exception ex );
        }
    }
}
