// Stands in for the app's server: the participants export (.xlsx) and the ticket PDFs.
package com.brimedor.stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

final class Docs {
    private Docs() {
    }

    static byte[] xlsx(String[] columns, JSONArray rows) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Workbook wb = new Workbook(out, "StubServer", "1.0");
        Worksheet ws = wb.newWorksheet("Participants");
        for (int c = 0; c < columns.length; c++) {
            ws.value(0, c, columns[c]);
            ws.style(0, c).bold().set();
            for (int r = 0; r < rows.length(); r++) {
                ws.value(r + 1, c, rows.getJSONObject(r).optString(columns[c]));
            }
        }
        wb.finish();
        return out.toByteArray();
    }

    static byte[] pdf(JSONObject b) throws Exception {
        String paid = b.getString("is_paid");
        String[] lines = {
                "Event: " + b.getString("event_name"),
                "Date: " + b.getString("show_start") + " to " + b.getString("show_end"),
                "Ticket: " + b.getString("ticket_name"),
                "Attendee: " + b.getString("name") + " (" + b.getString("email") + ")",
                "Quantity: " + b.getString("no_of_ticket"),
                "Amount: " + (b.getString("total_price").equals("0") ? "Free" : b.getString("total_price")),
                "Status: " + (paid.equals("1") ? "Paid" : b.getString("orderid").isEmpty() ? "Payment pending" : "Confirmed"),
                "Order: " + b.getString("orderid"),
                "Booked on: " + b.getString("purchase_date")};
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A5);
            doc.addPage(page);
            // the font pdfbox ships: the standard 14 fonts would make it scan (and cache) the system fonts
            PDFont font = PDType0Font.load(doc, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.newLineAtOffset(40, page.getMediaBox().getHeight() - 60);
                cs.setFont(font, 18);
                cs.showText("Ticket #" + b.getString("id"));
                cs.setFont(font, 11);
                cs.setLeading(20);
                cs.newLine();
                for (String line : lines) {
                    cs.newLine();
                    cs.showText(line.replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
                }
                cs.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }
}
