// Stand-in for the Android PDF Writer (crl.android.pdfwriter, not served): a small writer that
// builds a PDF 1.4 document (catalog, pages, standard Type1 fonts, one content stream per page,
// cross-reference table) as a string of ASCII characters. Text outside ASCII is written as
// WinAnsi octal escapes, or "?" when it has no WinAnsi code.
package crl.android.pdfwriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PDFWriter {

	private final int pageWidth;
	private final int pageHeight;
	private final List<StringBuilder> pages = new ArrayList<StringBuilder>();
	/** Font dictionary by resource name (F1, F2...), in order of first use. */
	private final Map<String, String> fonts = new LinkedHashMap<String, String>();
	private String currentFont;

	public PDFWriter(int pageWidth, int pageHeight) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		newPage();
	}

	public void newPage() {
		pages.add(new StringBuilder());
	}

	/** subType: "Type1"; baseFont: one of the standard fonts, e.g. "Times-Roman". */
	public void setFont(String subType, String baseFont) {
		String dictionary = "<< /Type /Font /Subtype /" + subType + " /BaseFont /" + baseFont
				+ " /Encoding /WinAnsiEncoding >>";
		currentFont = null;
		for (Map.Entry<String, String> font : fonts.entrySet())
			if (font.getValue().equals(dictionary))
				currentFont = font.getKey();
		if (currentFont == null) {
			currentFont = "F" + (fonts.size() + 1);
			fonts.put(currentFont, dictionary);
		}
	}

	/** Content-stream operators written as they are, e.g. a colour "0 0 0 rg\n". */
	public void addRawContent(String content) {
		currentPage().append(content);
	}

	/** Text at x, y (points from the bottom left corner). */
	public void addText(int x, int y, int fontSize, String text) {
		addText(x, y, fontSize, text, "1 0 0 1");
	}

	/** transformation: the first four numbers of the text matrix, e.g. "0 1 -1 0" to turn 90 degrees. */
	public void addText(int x, int y, int fontSize, String text, String transformation) {
		if (currentFont == null)
			setFont("Type1", "Helvetica");
		currentPage().append("BT\n/").append(currentFont).append(' ').append(fontSize).append(" Tf\n")
				.append(transformation).append(' ').append(x).append(' ').append(y).append(" Tm\n(")
				.append(escape(text)).append(") Tj\nET\n");
	}

	public String asString() {
		List<String> objects = new ArrayList<String>();
		int firstFont = 3;
		int firstPage = firstFont + fonts.size();
		StringBuilder kids = new StringBuilder();
		StringBuilder fontRefs = new StringBuilder();
		for (int i = 0; i < pages.size(); i++)
			kids.append(firstPage + 2 * i).append(" 0 R ");
		int n = firstFont;
		for (String name : fonts.keySet())
			fontRefs.append('/').append(name).append(' ').append(n++).append(" 0 R ");
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " /MediaBox [0 0 " + pageWidth
				+ " " + pageHeight + "] /Resources << /ProcSet [/PDF /Text] /Font << " + fontRefs + ">> >> >>");
		objects.addAll(fonts.values());
		for (int i = 0; i < pages.size(); i++) {
			String content = pages.get(i).toString();
			objects.add("<< /Type /Page /Parent 2 0 R /Contents " + (firstPage + 2 * i + 1) + " 0 R >>");
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString();
	}

	private StringBuilder currentPage() {
		return pages.get(pages.size() - 1);
	}

	/** A PDF string body: ( ) \ escaped, anything outside printable ASCII as a WinAnsi octal code. */
	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')' || c == '\\')
				out.append('\\').append(c);
			else if (c >= 32 && c < 127)
				out.append(c);
			else if (c == '\u20ac')
				out.append("\\200");
			else if (c >= 160 && c <= 255)
				out.append('\\').append(String.format(Locale.ROOT, "%03o", (int) c));
			else
				out.append('?');
		}
		return out.toString();
	}
}
