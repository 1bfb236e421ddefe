package com.ralnoro.bicommon.update;

import com.ralnoro.bireport.extracted.text.Message;

import java.util.Locale;

public class MessageUtils {
		
	/**
	 * Convenience method to fish out L10n message strings
	 */
	public static String makeMessage(L10nMessages messageId, Locale locale, Object... argArray ) {
		// Looks up the text by the enum's key, then formats it with argArray.
		return Message.format(RB.getStringResource(messageId.toString(), locale), argArray);
	}
	
}
