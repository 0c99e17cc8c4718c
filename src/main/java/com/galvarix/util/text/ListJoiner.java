package com.galvarix.util.text;

import java.util.Iterator;

/**
 * Joins the items of an iterator into lines separated by newlines.
 */
public final class ListJoiner
{
	public static String join(Iterator items)
	{
		StringBuilder text = new StringBuilder();
		while (items.hasNext())
		{
			text.append(items.next());
			if (items.hasNext()) {
				text.append('\n');
			}
		}
		return text.toString();
	}
}
