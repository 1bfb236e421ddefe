package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.editor.EditorProperties;
import com.ralnoro.bireport.models.editor.EditorProperty;

import java.util.List;

/**
 * Contains functions relevant to working with a <code>VisualElement</code>'s <code>EditorProperty</code> child objects.
 */
public class EditorPropertyBll {

	/**
	 * Returns the specified boolean value associated with the visual element.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> with EditorProperty values to check
	 * @param key
	 *            the key associated with the desired value
	 * @return <code>true</code>, <code>false</code>, or <code>null</code>
	 */
	public static Boolean getBooleanEditorPropertyValue(VisualElement visualElement, String key) {
		// A null visual element, a missing key and a property with no value all yield null, so
		// callers can tell "unset" apart from false.
		Boolean retval = null;

		if (visualElement != null) {
			String val = getEditorPropertyValue(visualElement, key);
			// Only the exact string "true" counts as true; "TRUE", "yes" or "1" all give false.
			if (val != null)
				retval = val.equals(Boolean.TRUE.toString());
		}

		return retval;
	}

	/**
	 * Returns the specified value associated with the visual element.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> with EditorProperty values to check
	 * @param key
	 *            the key associated with the desired value
	 * @return the corresponding value, or <code>null</code> if it could not be found
	 */
	public static String getEditorPropertyValue(VisualElement visualElement, String key) {
		EditorProperty eProp = getEditorProperty(visualElement, key);

		return (eProp == null) ? null : eProp.getValue();
	}

	/**
	 * Returns the specified <code>EditorProperty</code> object.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> to search for the object
	 * @param key
	 *            the key of the desired <code>EditorProperty</code>
	 * @return the <code>EditorProperty</code>, or <code>null</code> if it could not be found
	 */
	public static EditorProperty getEditorProperty(VisualElement visualElement, String key) {
		EditorProperty retval = null;

		if (visualElement != null) {
			EditorProperties eProps = visualElement.getEditorProperties();

			if (eProps != null) {
				List<EditorProperty> ePropList = eProps.getEditorPropertyList();
				// The first property whose key matches wins; later properties with the same key
				// are never reached by any lookup here.
				for (EditorProperty eProp : ePropList)
					if (eProp.getKey().equals(key)) {
						retval = eProp;
						break;
					}
			}
		}

		return retval;
	}

	/**
	 * Convenience function for adding or updating a boolean editor property at once.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> to search and update
	 * @param key
	 *            the key of the desired <code>EditorProperty</code>
	 * @param value
	 *            the desired value
	 */
	public static void setBooleanEditorPropertyValue(VisualElement visualElement, String key, boolean value) {
		if (visualElement != null) {
			String stringVal = value ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
			setEditorPropertyValue(visualElement, key, stringVal);
		}
	}

	/**
	 * Adds or updates the editor property with the given parameters. Has no effect if the value is <code>null</code>.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> to search and update
	 * @param key
	 *            the key of the desired <code>EditorProperty</code>
	 * @param value
	 *            the desired value
	 */
	public static void setEditorPropertyValue(VisualElement visualElement, String key, String value) {
		// A null value does nothing rather than removing the key; use clearEditorProperty to drop
		// it.
		if (value != null && visualElement != null) {
			EditorProperty eProp = getEditorProperty(visualElement, key);
			if (eProp == null) {
				eProp = new EditorProperty();
				eProp.setKey(key);
				eProp.setValue(value);

				// The container is created on first write, so an element without editor properties
				// gains one only when a value is actually stored.
				EditorProperties eProps = visualElement.getEditorProperties();
				if (eProps == null) {
					eProps = new EditorProperties();
					visualElement.setEditorProperties(eProps);
				}
				eProps.add(eProp);
			} else {
				// Only the first matching property is rewritten; any duplicates keep their old
				// values.
				eProp.setValue(value);
			}
		}
	}

	/**
	 * Returns <code>true</code> if the key has been found among the visual element's <code>EditorProperty</code> objects, <code>false</code> otherwise.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> to search
	 * @param key
	 *            the key of the desired <code>EditorProperty</code>
	 * @return <code>true</code> if found, <code>false</code> otherwise
	 */
	public static boolean hasEditorProperty(VisualElement visualElement, String key) {
		return getEditorProperty(visualElement, key) != null;
	}

	/**
	 * Convenience function for removing an editor property object at once.
	 * 
	 * @param visualElement
	 *            the <code>VisualElement</code> to clear
	 * @param key
	 *            the key of the desired <code>EditorProperty</code> to be removed
	 */
	public static void clearEditorProperty(VisualElement visualElement, String key) {
		// The lookup runs first and itself accepts a null element. Only the first property with
		// this key is removed, so a duplicate stays and becomes the next match.
		EditorProperty ePropToClear = getEditorProperty(visualElement, key);

		if ((visualElement != null) && (ePropToClear != null)) {
			EditorProperties eProps = visualElement.getEditorProperties();
			if (eProps != null) {
				List<EditorProperty> ePropList = eProps.getEditorPropertyList();
				if (ePropList != null) {
					ePropList.remove(ePropToClear);
				}
			}
		}
	}
}
