// Stand-in for the iText class of this name (iText is AGPL and is not used by this project),
// written for this project. It hands on to OpenPDF: all behaviour comes from com.lowagie.text.Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
}
