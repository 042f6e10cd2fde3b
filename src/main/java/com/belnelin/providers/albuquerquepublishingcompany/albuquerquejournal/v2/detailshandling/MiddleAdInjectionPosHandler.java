package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.detailshandling;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds where in an article body the in-article ad fragment can go: right after a block
 * boundary (the end of a paragraph, a div, a heading, a list, a block quote, or a line break), so
 * the fragment never lands inside a tag or splits a paragraph.
 */
public class MiddleAdInjectionPosHandler {
	
	private static final Pattern BLOCK_END = Pattern.compile(
			"</(?:p|div|h[1-6]|ul|ol|blockquote|table)\\s*>|<br\\s*/?>", Pattern.CASE_INSENSITIVE);
	
	private final String htmlBody;
	
	public MiddleAdInjectionPosHandler(String htmlBody) {
		this.htmlBody = htmlBody;
	}
	
	/**
	 * The index just after the first block boundary that ends at or after percent% of the body's
	 * length, e.g. 50 in a body of 1000 characters gives the end of the first boundary ending at
	 * or after 500. -1 when there is no such boundary.
	 */
	public int getInjectionPositionForPercentage(int percent) {
		int minIndex = (int) ((long) htmlBody.length() * percent / 100);
		Matcher matcher = BLOCK_END.matcher(htmlBody);
		while (matcher.find()) {
			if (matcher.end() >= minIndex) {
				return matcher.end();
			}
		}
		return -1;
	}
}
