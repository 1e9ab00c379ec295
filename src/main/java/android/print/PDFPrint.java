/*
 * Writes what a PrintDocumentAdapter lays out to a PDF file. It lives in android.print because
 * the layout and write callbacks of PrintDocumentAdapter can only be made from this package.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.brivotec.gasdetectapp.utility.Logger;

import java.io.File;

public class PDFPrint {

    private static final String TAG = PDFPrint.class.getSimpleName();

    private final PrintAttributes mPrintAttributes;

    public PDFPrint(PrintAttributes printAttributes) {
        mPrintAttributes = printAttributes;
    }

    /**
     * Lays the document out, then writes all its pages to dir/fileName; onWritten runs once the
     * file is complete.
     */
    public void print(final PrintDocumentAdapter printAdapter, final File dir, final String fileName, final Runnable onWritten) {
        try {
            printAdapter.onLayout(null, mPrintAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    try {
                        final ParcelFileDescriptor output = ParcelFileDescriptor.open(new File(dir, fileName),
                                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                        printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                                new PrintDocumentAdapter.WriteResultCallback() {
                                    @Override
                                    public void onWriteFinished(PageRange[] pages) {
                                        try {
                                            output.close();
                                        } catch (Exception ex) {
                                            Logger.error(TAG, ex.getLocalizedMessage());
                                        }
                                        onWritten.run();
                                    }
                                });
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                }
            }, null);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }
}
