/*
 * Reads the paragraphs of a .docx stream. It scans the zip for word/document.xml, parses that part
 * as namespace-aware XML, and turns each paragraph element into a Paragraph. Each Paragraph joins
 * the text of all the paragraph's text elements and gets a Style taken from its first
 * paragraph-style element. The caller gets the paragraphs in document order.
 */
package ru.galdalia.pxbooks.utils.docx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the paragraphs of a .docx file from its word/document.xml.
 */
public class DocxParser {
    private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    public List<Paragraph> parse(InputStream stream) throws Exception {
        // The factory must be namespace-aware for the getElementsByTagNameNS lookups below to
        // match anything.
        Document document = DocumentBuilderFactory.newNSInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(readDocumentXml(stream)));

        List<Paragraph> paragraphs = new ArrayList<>();
        // The lookup finds paragraphs at any depth, in document order.
        NodeList elements = document.getElementsByTagNameNS(W, "p");
        for (int i = 0; i < elements.getLength(); i++) {
            Element paragraph = (Element) elements.item(i);
            StringBuilder content = new StringBuilder();
            NodeList texts = paragraph.getElementsByTagNameNS(W, "t");
            // Text pieces are joined with no separator. A paragraph with no text elements is still
            // added, with empty content.
            for (int j = 0; j < texts.getLength(); j++) {
                content.append(texts.item(j).getTextContent());
            }
            paragraphs.add(new Paragraph(content.toString(), getStyle(paragraph)));
        }
        return paragraphs;
    }

    private static Style getStyle(Element paragraph) {
        NodeList styles = paragraph.getElementsByTagNameNS(W, "pStyle");
        // A pStyle without a val attribute gives the empty string, which maps to NORMAL.
        String style = styles.getLength() == 0 ? "" : ((Element) styles.item(0)).getAttributeNS(W, "val");
        if (style.equals("Title")) return Style.TITLE;
        // This is a prefix match: "Heading1" and "Heading3" give HEADING, while "Quote" gives
        // NORMAL.
        if (style.startsWith("Heading")) return Style.HEADING;
        return Style.NORMAL;
    }

    private static byte[] readDocumentXml(InputStream stream) throws IOException {
        // The caller's stream is not closed here. Reading stops at the first matching entry.
        ZipInputStream zip = new ZipInputStream(stream);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (entry.getName().equals("word/document.xml")) return zip.readAllBytes();
        }
        throw new IOException("word/document.xml not found.");
    }
}
