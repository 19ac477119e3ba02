/*
 * Lays out an mfenced element by wrapping its child views in label gadgets: an opening fence
 * before them, a closing fence after them, and a separator between each adjacent pair. The fence
 * and separator text comes from attributes, with "(", ")" and "," as defaults, and whitespace is
 * dropped from the separator list. The labels are children owned by this view itself. Whenever a
 * child view is added or removed, all labels are stripped, the superclass updates the real
 * children, and the labels are rebuilt for the new child count.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.view.NodeView;

import java.awt.FontMetrics;

/**
 * Element view for the <b>mfenced</b> element.
 */
class Mfenced extends MathElementView {
	private String openingFence;
	
	private String closingFence;
	
	/**
	 * Whitespace-free characters from the separators attribute; may be empty, and then no
	 * separators are inserted.
	 */
	private char[] separators;
	
	//
	// Construction
	//
	
	public Mfenced(Element element, Style style, StyledViewFactory factory) {
		super(element, style);
		
		// Default values.
		openingFence = MathUtil.lookupTokenAttribute(element, OPEN, "(");
		closingFence = MathUtil.lookupTokenAttribute(element, CLOSE, ")");
		
		String value = MathUtil.lookupAttribute(element, SEPARATORS);
		if (value == null) {
			// An absent attribute means a single comma. An attribute that is present but blank
			// yields an empty array instead.
			separators = new char[] {','};
		} else {
			StringBuilder buffer = new StringBuilder();
			for (int i = 0, len = value.length(); i < len; ++i) {
				char c = value.charAt(i);
				if (!XMLText.isXMLSpace(c)) {
					buffer.append(c);
				}
			}
			
			// Recall: separators may be empty.
			
			separators = buffer.toString().toCharArray();
		}
		
		addFences();
	}
	
	//
	// Changing the appearance and behavior of fences
	//
	
	private void addFences() {
		// Each child after the first gets a separator before it. When the list runs out, the last
		// character is reused: separators ";," with children a b c d gives a ; b , c , d.
		if (separators.length > 0) {
			char c = 0;
			int j = 0 /* index in separators */;
			int k /* index in children */ = 1;
			
			// len is read once, so inserted separators do not extend the loop. k steps by 2
			// because each insertion shifts every later child one place right.
			for (int i = 1, len = children.length; i < len; ++i) {
				if (j < separators.length) {
					c = separators[j++];
				}
				
				insertChild(k, createSeparator(c));
				k += 2;
			}
		}
		
		// Fences are inserted after the separators so that the separator indices above count real
		// children only.
		if (openingFence.length() > 0) {
			insertChild(0, createOpeningFence());
		}
		if (closingFence.length() > 0) {
			insertChild(children.length, createClosingFence());
		}
	}
	
	private MoLabelVP createSeparator(char c) {
		// Defaults of 5 for both spaces apply when the dictionary has no entry for the character.
		short flags = 0;
		byte lspace = 5;
		byte rspace = 5;
		
		String label = Character.toString(c);
		OpDictionary.Entry entry = OpDictionary.get(label, 1);
		if (entry != null) {
			flags = entry.flags;
			lspace = entry.lspace;
			rspace = entry.rspace;
		}
		
		// Whatever the dictionary entry says, a separator always ends up with bit 2 set and bit 1
		// clear; the fence builders below do the reverse.
		flags &= ~1;
		flags |= 2;
		
		int lspaceInPx = namedSpaceToPixels(lspace);
		int rspaceInPx = namedSpaceToPixels(rspace);
		
		return new MoLabelVP(style, label, this, 
				StyledElementViewPart.Role.OTHER_LABEL,
				flags, lspaceInPx, rspaceInPx);
	}
	
	private MoLabelVP createOpeningFence() {
		short flags = 0;
		byte lspace = 5;
		byte rspace = 5;
		
		OpDictionary.Entry entry = OpDictionary.get(openingFence, 0);
		if (entry != null) {
			flags = entry.flags;
			lspace = entry.lspace;
			rspace = entry.rspace;
		}
		
		flags &= ~2;
		flags |= 1;
		
		int lspaceInPx = namedSpaceToPixels(lspace);
		int rspaceInPx = namedSpaceToPixels(rspace);
		
		return new MoLabelVP(style, openingFence, this, 
				StyledElementViewPart.Role.START_LABEL,
				flags, lspaceInPx, rspaceInPx);
	}
	
	private MoLabelVP createClosingFence() {
		short flags = 0;
		byte lspace = 5;
		byte rspace = 5;
		
		OpDictionary.Entry entry = OpDictionary.get(closingFence, 2);
		if (entry != null) {
			flags = entry.flags;
			lspace = entry.lspace;
			rspace = entry.rspace;
		}
		
		flags &= ~2;
		flags |= 1;
		
		int lspaceInPx = namedSpaceToPixels(lspace);
		int rspaceInPx = namedSpaceToPixels(rspace);
		
		return new MoLabelVP(style, closingFence, this, 
				StyledElementViewPart.Role.END_LABEL,
				flags, lspaceInPx, rspaceInPx);
	}
	
	/**
	 * Converts the named space to a Length, then to pixels. Font metrics are fetched only for em
	 * and ex units; other units pass null.
	 */
	private int namedSpaceToPixels(byte nspace) {
		Length length = MathUtil.namedSpaceToLength(nspace, element);
		
		FontMetrics fontMetrics = null;
		switch (length.unit) {
		case LENGTH_EM:
		case LENGTH_EX:
			fontMetrics = getFontMetrics(style.fontSpec.font);
			break;
		default:
			break;
		}
		
		return StyledViewFactoryUtil.lengthToPixels(
				length.unit, length.value, fontMetrics);
	}
	
	private void removeFences() {
		// Walks backwards so that removing a child does not shift indices still to be visited. A
		// child counts as a label when its owning view is this one.
		for (int i = children.length-1; i >= 0; --i) {
			Gadget child = children[i];
			if (child instanceof StyledElementViewPart &&
			    ((StyledElementViewPart) child).getStyledElementView() == this) {
				removeChild(i);
			}
		}
	}
	
	//
	// Child view gadgets
	//
	
	public Gadget addChildViewGadgets(NodeView childView, int whichPart) {
		// The fences are stripped before the superclass inserts children, so its insertion index
		// counts real child views only; they are then rebuilt for the new child count.
		removeFences();
		
		Gadget result = super.addChildViewGadgets(childView, whichPart);
		
		addFences();
		
		return result;
	}
	
	public Gadget removeChildViewGadgets(NodeView childView, int whichPart) {
		// Same strip, delegate, rebuild sequence as addChildViewGadgets, so the superclass never
		// sees the labels.
		removeFences();
		
		Gadget result = super.removeChildViewGadgets(childView, whichPart);
		
		addFences();
		
		return result;
	}
}
