package com.cyvaren.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the one-page text PDFs the fee, report and registration areas hand out (fee receipts, fee
 * statements, report cards, registration profiles), and keeps each as an upload that is written
 * again only when its text changes.
 */
final class MiniPdf {

    private MiniPdf() {
    }

    /**
     * A PDF of one A4 page: the title in bold, then one line per entry (characters outside
     * Latin-1 become '?', and the naira sign "NGN").
     */
    static byte[] page(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F2 16 Tf 50 790 Td 18 TL (").append(escape(title)).append(") Tj ET\n");
        text.append("BT /F1 11 Tf 50 760 Td 15 TL\n");
        for (String line : lines) text.append('(').append(escape(line)).append(") Tj T*\n");
        text.append("ET\n");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R /F2 6 0 R >> >> >>");
        objects.add("<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "endstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The "/files/uploads/..." path of the PDF for this name and text: the stored one when the
     * text is unchanged since it was last written (kept under "generated_files"), else a new upload.
     */
    static String file(State st, String name, String title, List<String> lines) {
        byte[] data = page(title, lines);
        String hash = sha1(data);
        JsonObject files = st.obj("generated_files");
        JsonObject known = files.has(name) ? files.getAsJsonObject(name) : null;
        if (known != null && hash.equals(State.str(known, "sha1")) && st.upload(State.str(known, "path").substring("/files/".length())) != null) {
            return State.str(known, "path");
        }
        String path = st.saveUpload(name, "application/pdf", data);
        files.add(name, State.object("sha1", hash, "path", path));
        return path;
    }

    private static String escape(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        for (char c : s.replace("\u20A6", "NGN ").toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\').append(c);
            else if (c < 32 || c > 255) out.append('?');
            else out.append(c);
        }
        return out.toString();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
