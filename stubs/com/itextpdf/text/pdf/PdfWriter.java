// Stand-in for the iText class of this name (iText is AGPL and is not used by this project),
// written for this project. It hands on to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.lowagie.text.DocumentException;
import java.io.OutputStream;

public final class PdfWriter {
    private PdfWriter() {
    }

    /** Attaches an OpenPDF writer for {@code os} to {@code document} and returns it. */
    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os)
            throws DocumentException {
        return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
    }
}
