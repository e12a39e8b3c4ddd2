/*
 * Stand-in for MuPDF's native core (MuPDFCore over libmupdf through JNI). That native renderer
 * is not on Maven Central and these machines cannot load it, so this class keeps only the members
 * that the PDF viewer (com.artifex.mupdfdemo) calls and hands each one on to Apache PDFBox 3.0.8:
 * opening the file, counting and measuring the pages, rendering a page into the Bitmap the page
 * view shows, and finding a text's places on a page. Rendering goes through java.awt, so it runs
 * on a JVM (Robolectric), not on a device. Like MuPDF's core, its methods are synchronized (the
 * search runs off the UI thread while pages render on it) and only opening can fail.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {
	private final PDDocument doc;
	private final PDFRenderer renderer;

	/** Opens the PDF file; throws when the file is missing or is not a PDF. */
	public MuPDFCore(String filename) throws Exception {
		doc = Loader.loadPDF(new File(filename));
		renderer = new PDFRenderer(doc);
	}

	public synchronized int countPages() {
		return doc.getNumberOfPages();
	}

	/** Size of the page as shown (crop box, turned by the page rotation), in points. */
	public synchronized PointF getPageSize(int page) {
		PDPage pdPage = doc.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		if (pdPage.getRotation() % 180 != 0) {
			return new PointF(box.getHeight(), box.getWidth());
		}
		return new PointF(box.getWidth(), box.getHeight());
	}

	/** Renders the whole page, scaled to pageW x pageH pixels, on white into bm. */
	public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH) {
		try {
			PointF size = getPageSize(page);
			BufferedImage image = new BufferedImage(pageW, pageH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setBackground(Color.WHITE);
			graphics.clearRect(0, 0, pageW, pageH);
			renderer.renderPageToGraphics(page, graphics, pageW / size.x, pageH / size.y);
			graphics.dispose();
			int[] pixels = image.getRGB(0, 0, pageW, pageH, null, 0, pageW);
			bm.setPixels(pixels, 0, pageW, 0, 0, pageW, pageH);
		} catch (IOException e) {
			// As with the native core, a page that fails to render is left as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Places of the text on the page (case ignored), one rectangle per occurrence, in points from
	 * the page's top left corner; empty when the text is not on the page.
	 */
	public synchronized RectF[] searchPage(int page, String text) {
		final StringBuilder chars = new StringBuilder();
		final List<TextPosition> owners = new ArrayList<>();
		List<RectF> hits = new ArrayList<>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String string, List<TextPosition> textPositions) {
					for (TextPosition position : textPositions) {
						String unicode = position.getUnicode();
						for (int i = 0; i < unicode.length(); i++) {
							chars.append(Character.toLowerCase(unicode.charAt(i)));
							owners.add(position);
						}
					}
				}

				@Override
				protected void writeWordSeparator() {
					chars.append(' ');
					owners.add(null);
				}

				@Override
				protected void writeLineSeparator() {
					chars.append('\n');
					owners.add(null);
				}

				@Override
				protected void writeParagraphStart() throws IOException {
					super.writeParagraphStart();
					chars.append('\n');
					owners.add(null);
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			stripper.getText(doc);
		} catch (IOException e) {
			e.printStackTrace();
		}

		StringBuilder needle = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			needle.append(Character.toLowerCase(text.charAt(i)));
		}
		int start = needle.length() == 0 ? -1 : chars.indexOf(needle.toString());
		while (start >= 0) {
			RectF box = null;
			for (int i = start; i < start + needle.length(); i++) {
				TextPosition position = owners.get(i);
				if (position == null) {
					continue;
				}
				RectF charBox = new RectF(position.getXDirAdj(),
						position.getYDirAdj() - position.getHeightDir(),
						position.getXDirAdj() + position.getWidthDirAdj(),
						position.getYDirAdj());
				if (box == null) {
					box = charBox;
				} else {
					box.union(charBox);
				}
			}
			if (box != null) {
				hits.add(box);
			}
			start = chars.indexOf(needle.toString(), start + needle.length());
		}
		return hits.toArray(new RectF[0]);
	}

	public synchronized void onDestroy() {
		try {
			doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
