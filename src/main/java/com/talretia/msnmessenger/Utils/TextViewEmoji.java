/*
 * Turns emoticon codes in a string into inline drawable images, and styles a TextView to show a
 * message. Both scanning methods walk the text once. At each position they test a three-character
 * window and a two-character window against fixed code tables, and attach an ImageSpan over each
 * match while leaving the characters in the string. getTextEmoji hands the spanned text back to
 * its caller. setTextColorEmoji runs the same tables over a Mensagens message, puts the result in
 * a TextView, then applies the message's color, alignment and effects through configuraEfeitos.
 */
package com.talretia.msnmessenger.Utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.talretia.msnmessenger.Entidades.Mensagens;
import com.talretia.msnmessenger.R;

/**
 * Holds no fields, only static methods, so calls for different views share no state.
 */
public class TextViewEmoji {
	
	/**
	 * Returns a SpannableString over text, which must not be null; text shorter than two
	 * characters comes back with no spans, since the loop below never runs.
	 */
	public static SpannableString getTextEmoji(String text, Context c){
		
		// The spans lie over the original characters, so the result keeps the length and content
		// of text; a code like ":)" stays as two characters covered by one image.
		SpannableString ss= new SpannableString(text);
		
		if(!text.isEmpty()){
			// Each pass looks at the three-character window i-1..i+1 (once i is 1) and the
			// two-character window i..i+1, so i runs from 0 to length-2 and charAt never goes out
			// of range. For "a(M)b" (length 5), i=2 sees "(M)" and the span covers [1,4).
			for (int i = 0; i < text.length()-1; i++) {
				// Three-character codes need a character before i, so they are tested only from
				// i=1; at i=0 only the two-character codes below are checked.
				if (i > 0) {
				
				
				
				// Middle letters are matched case by case: this code lists both cases, so "(m)"
				// and "(M)" give the same image, while codes that list one case ignore the other.
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='m' || text.charAt(i)=='M') && text.charAt(i+1)==')'){
					// SPAN_EXCLUSIVE_EXCLUSIVE: text typed at either edge of the span is not drawn
					// into the image.
					ss.setSpan(new ImageSpan(c, R.drawable.e_26),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				// Only uppercase S matches here; "(s)" is tested further down and draws a
				// different drawable, e_29.
				if(text.charAt(i-1)=='(' && text.charAt(i)=='S' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_31),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='*' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_32),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='#' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_33),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='R' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_34),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='{' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_35),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='}' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_36),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='K' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_37),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='F' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_38),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='W' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_39),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='O' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_40),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='l' || text.charAt(i)=='L') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_24),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='u' || text.charAt(i)=='U')&& text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_25),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='@' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_27),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				// Lowercase counterpart of the "(S)" test above; the two codes map to different
				// images.
				if(text.charAt(i-1)=='(' && text.charAt(i)=='s' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_29),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='b' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_30),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='&' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_28),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}				
				// From here on, some three-character codes start with a character other than '(';
				// for "8-)" the '8' is read at i-1.
				if(text.charAt(i-1)=='8' && text.charAt(i)=='-' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_23),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='*' && text.charAt(i)=='-' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_19),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				// ":-#" and ":-*" share their first two characters and differ only in the third,
				// so at most one of the pair matches at a given i.
				if(text.charAt(i-1)==':' && text.charAt(i)=='-' && text.charAt(i+1)=='#'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_20),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)==':' && text.charAt(i)=='-' && text.charAt(i+1)=='*'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_21),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				// The middle character is compared against the single degree-sign char, so a plain
				// 'o' in that place does not match this code.
				if(text.charAt(i-1)=='^' && text.charAt(i)=='°' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_22),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='|' && text.charAt(i)=='-' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_18),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='<' && text.charAt(i)=='o' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_17),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='+' && text.charAt(i)=='°' && text.charAt(i+1)=='('){
					ss.setSpan(new ImageSpan(c, R.drawable.e_16),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				// "8-|" differs from "8-)" only in its last character, and "8°|" below differs
				// only in its middle one, so each position matches at most one of the three.
				if(text.charAt(i-1)=='8' && text.charAt(i)=='-' && text.charAt(i+1)=='|'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_15),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='8' && text.charAt(i)=='°' && text.charAt(i+1)=='|'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_14),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				// Both cases of the letter are accepted, so "(A)" and "(a)" draw the same image.
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='A'||text.charAt(i)=='a') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_13),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				// Matches are not exclusive: in ":'(M)" (length 5) this test at i=1 spans [0,3)
				// and the "(M)" test at i=3 spans [2,5), so both spans cover index 2.
				if(text.charAt(i-1)==':' && text.charAt(i)=='\'' && text.charAt(i+1)=='('){
					ss.setSpan(new ImageSpan(c, R.drawable.e_11),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='h' || text.charAt(i)=='H') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_6),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}		
				}
				// Two-character codes are tested at positions i and i+1, and their span covers
				// only those two characters.
				if(text.charAt(i)==':'  && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_1),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				// Only uppercase D matches; ":d" gets no image, unlike ":o"/":O" and ":p"/":P"
				// below.
				if(text.charAt(i)==':' && text.charAt(i+1)=='D'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_2),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i)==';' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_3),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				// Both cases of the letter are accepted, so ":o" and ":O" give the same image.
				if(text.charAt(i)==':' && (text.charAt(i+1)=='o' || text.charAt(i+1)=='O')){
					ss.setSpan(new ImageSpan(c, R.drawable.e_4),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}				
				if(text.charAt(i)==':' && (text.charAt(i+1)=='p' || text.charAt(i+1)=='P')){
					ss.setSpan(new ImageSpan(c, R.drawable.e_5),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				if(text.charAt(i)==':' && text.charAt(i+1)=='@'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_7),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				if(text.charAt(i)==':' && (text.charAt(i+1)=='s' || text.charAt(i+1)=='S')){
					ss.setSpan(new ImageSpan(c, R.drawable.e_8),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}		
				if(text.charAt(i)==':' && text.charAt(i+1)=='$'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_9),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				// A code at the very end is still found: in "ok:(" (length 4) the last pass is
				// i=2, which sees ':' and '(' and spans [2,4).
				if(text.charAt(i)==':' && text.charAt(i+1)=='('){
					ss.setSpan(new ImageSpan(c, R.drawable.e_10),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}		
				if(text.charAt(i)==':' && text.charAt(i+1)=='|'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_12),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}							
			}
		}
		// Returned even when nothing matched; the caller then gets the text wrapped with no spans.
		return ss;
	}
	
	
	/**
	 * Renders msg into tv: the message text with emoticon images, then the message's color,
	 * alignment and effects. msg and its message must not be null, since isEmpty is called on the
	 * text. Each call replaces the view's text and sets all four effects again.
	 */
	public static void setTextColorEmoji(TextView tv, Context c, Mensagens msg) {
		
		// Built from the same getMessage() value that text holds below, so offsets computed on
		// text line up with the spans in ss.
		SpannableString ss= new SpannableString(msg.getMessage());

        String text = msg.getMessage();
		
		if(!text.isEmpty()){
			// Same windows, code tables, drawables and order as getTextEmoji; a code added to only
			// one of the two methods shows as an image only in views filled by that method.
			for (int i = 0; i < text.length()-1; i++) {
				if (i > 0) {
				
				
				
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='m' || text.charAt(i)=='M') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_26),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='S' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_31),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='*' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_32),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='#' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_33),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='R' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_34),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='{' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_35),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='}' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_36),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='K' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_37),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='F' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_38),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='W' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_39),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && text.charAt(i)=='O' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_40),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='l' || text.charAt(i)=='L') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_24),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='u' || text.charAt(i)=='U')&& text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_25),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='@' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_27),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='s' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_29),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='b' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_30),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='(' && text.charAt(i)=='&' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_28),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}				
				// Like the other codes that do not start with '(', the prefix character is read at
				// i-1, here an '8'.
				if(text.charAt(i-1)=='8' && text.charAt(i)=='-' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_23),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='*' && text.charAt(i)=='-' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_19),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)==':' && text.charAt(i)=='-' && text.charAt(i+1)=='#'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_20),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)==':' && text.charAt(i)=='-' && text.charAt(i+1)=='*'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_21),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='^' && text.charAt(i)=='°' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_22),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='|' && text.charAt(i)=='-' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_18),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='<' && text.charAt(i)=='o' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_17),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='+' && text.charAt(i)=='°' && text.charAt(i+1)=='('){
					ss.setSpan(new ImageSpan(c, R.drawable.e_16),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				
				if(text.charAt(i-1)=='8' && text.charAt(i)=='-' && text.charAt(i+1)=='|'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_15),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='8' && text.charAt(i)=='°' && text.charAt(i+1)=='|'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_14),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='A'||text.charAt(i)=='a') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_13),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)==':' && text.charAt(i)=='\'' && text.charAt(i+1)=='('){
					ss.setSpan(new ImageSpan(c, R.drawable.e_11),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i-1)=='(' && (text.charAt(i)=='h' || text.charAt(i)=='H') && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_6),i-1,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}		
				}
				// Two-character tests run on every pass, including i=0, so a message starting with
				// ":)" is matched at [0,2).
				if(text.charAt(i)==':'  && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_1),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i)==':' && text.charAt(i+1)=='D'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_2),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				if(text.charAt(i)==';' && text.charAt(i+1)==')'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_3),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				if(text.charAt(i)==':' && (text.charAt(i+1)=='o' || text.charAt(i+1)=='O')){
					ss.setSpan(new ImageSpan(c, R.drawable.e_4),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}				
				if(text.charAt(i)==':' && (text.charAt(i+1)=='p' || text.charAt(i+1)=='P')){
					ss.setSpan(new ImageSpan(c, R.drawable.e_5),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				if(text.charAt(i)==':' && text.charAt(i+1)=='@'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_7),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				if(text.charAt(i)==':' && (text.charAt(i+1)=='s' || text.charAt(i+1)=='S')){
					ss.setSpan(new ImageSpan(c, R.drawable.e_8),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}		
				if(text.charAt(i)==':' && text.charAt(i+1)=='$'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_9),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}	
				// As in getTextEmoji, ":(" at the end of the message is reached on the last pass,
				// i = length-2.
				if(text.charAt(i)==':' && text.charAt(i + 1) == '('){
					ss.setSpan(new ImageSpan(c, R.drawable.e_10),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}		
				if(text.charAt(i)==':' && text.charAt(i+1)=='|'){
					ss.setSpan(new ImageSpan(c, R.drawable.e_12),i,i+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}						
			}
		}
		// setText keeps the spans with the text, so the images appear in the view; the color and
		// gravity set below act on the whole view.
		tv.setText(ss);
	
		
		// getColor() goes straight to setTextColor, so it must hold a color value rather than a
		// color resource id.
		tv.setTextColor(msg.getColor());
		// getAlinhamento() is compared to the ids of three radio buttons, and each id maps to one
		// gravity.
		switch (msg.getAlinhamento()) {
		case R.id.rbInicio:
			tv.setGravity(Gravity.START);
			break;
		case R.id.rbFinal:
			tv.setGravity(Gravity.END);
			break;
		case R.id.rbCenter:
			tv.setGravity(Gravity.CENTER);
			break;
		// Any other value leaves the gravity the view already had.
		default:
			break;
		}	
		
		// Effects come last and read the message's four flags; paint flags and typeface act on the
		// whole view, so the spans already set stay in place.
		configuraEfeitos(tv,  msg.isRiscado(), msg.isSublinhado(),  msg.isNegrito(), msg.isItalico());
		
	}
		


	
	/**
	 * Sets each of four effects on or off, so every call fully defines them. With all four false
	 * the view ends with no strike-through, no underline and a normal typeface.
	 */
	public static void configuraEfeitos(TextView tv, boolean riscado, boolean sublinhado, boolean negrito, boolean italico){
		
		if (riscado) {
			// OR-ing into the current flags keeps every other paint flag the view already has.
			tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// AND with the inverted bit clears only strike-through: flags 17 (strike-through 16
			// plus anti-alias 1) become 1.
			tv.setPaintFlags(tv.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
		}

		if (sublinhado) {
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// Underline uses its own bit, so strike-through and underline can be on at the same
			// time.
			tv.setPaintFlags(tv.getPaintFlags()
					& (~Paint.UNDERLINE_TEXT_FLAG));
		}
		
		// Bold and italic are folded into one style value because setTypeface takes a single
		// style; the four branches cover each pair of the two booleans.
		if (italico && negrito) {
			// A null typeface makes the view use the default font family in the requested style,
			// which replaces any font set on the view earlier.
			tv.setTypeface(null, Typeface.BOLD_ITALIC);
		} else if (!italico && negrito) {
			tv.setTypeface(null, Typeface.BOLD);
		} else if (italico) {
			// Reached only when negrito is false, so the style is italic alone.
			tv.setTypeface(null, Typeface.ITALIC);
		} else {
			// NORMAL when neither flag is set, which also undoes bold or italic left by an earlier
			// call.
			tv.setTypeface(null, Typeface.NORMAL);
		}
	}
		
	
	
	
}
