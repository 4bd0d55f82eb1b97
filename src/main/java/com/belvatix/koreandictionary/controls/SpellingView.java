/*
 * Draws a word's spelling as a grid of fixed 40-pixel cells that wraps into rows, underlining each
 * Latin letter and showing a character only once its mask entry is true. setWord must run first,
 * since it sizes the mask that every other method indexes and it reads word.spell. It reveals
 * non-letters at once, setMaskAlphabet then reveals guessed letters, and isClear reports when
 * nothing is hidden. onMeasure and draw share the same cell width and row height, so the measured
 * height matches the drawn rows.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvatix.koreandictionary.Word;

public class SpellingView extends View
{
	private Word word;
	/**
	 * One entry per character of the spelling; true means the character is drawn.
	 */
	private boolean[] mask;
	private int size=40;
	/**
	 * Row pitch: a 40-pixel cell plus 10 pixels of gap.
	 */
	private int cellHeight=40+10;

	public SpellingView(Context context)
	{
		super(context);
	}

	public SpellingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SpellingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setWord(Word word)
	{
		this.word = word;
		mask = new boolean[word.spell.length()];
		setMaskNonAlphabet();
		invalidate();
	}

	public boolean isClear()
	{
		for(int i=0; i<word.spell.length(); i++)
			if(mask[i]==false)
				return false;
		return true;
	}

	public void coverAll()
	{
		// Setting every entry true draws every character; noneCoverAll sets them all false, hiding
		// them.
		for(int i=0; i<word.spell.length(); i++)
			mask[i] = true;
		invalidate();
	}

	public void noneCoverAll()
	{
		for(int i=0; i<word.spell.length(); i++)
			mask[i] = false;
		invalidate();
	}

	private void setMaskNonAlphabet()
	{
		// Lowercasing lets uppercase letters count as letters too; digits, spaces and punctuation
		// start revealed.
		String text = word.spell.toLowerCase();
		for(int i=0; i<text.length(); i++)
		{
			char ch = text.charAt(i);
			if('a'<=ch && ch<='z')
				mask[i] = false;
			else
				mask[i] =true;
		}
	}

	public boolean setMaskAlphabet(char alphabet)
	{
		boolean hasChar=false;
		String text = word.spell.toLowerCase();
		for(int i=0; i<text.length(); i++)
		{
			// The text is lowercased, so only a lowercase argument can match; already revealed
			// letters don't set hasChar, so guessing a letter twice returns false the second time.
			if(text.charAt(i) == alphabet)
			{
				if(mask[i]==false)
				{
					mask[i] = true;
					hasChar=true;
				}
			}
		}

		invalidate();
		return hasChar;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int cw = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();

		int ch = MeasureSpec.getSize(heightMeasureSpec);

		int h = 40;

		if(word != null)
		{
			// number of rows needed to fit all characters into the available width
			int hh = (int) Math.ceil((float) word.spell.length() / (cw/size));
			// For example, 400 px of content width fits 10 cells, so a 23-character spelling needs
			// 3 rows and 3*50+10 = 160 px.
			h = hh*cellHeight + 10;
		}
		setMeasuredDimension(resolveSize(widthMeasureSpec, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private Paint underLinePaint;
	private Paint textPaint;

	@Override
	public void draw(Canvas canvas)
	{
		if (underLinePaint == null)
		{
			underLinePaint = new Paint();
			underLinePaint.setColor(Color.BLUE);
			underLinePaint.setStrokeWidth(4);
			
			textPaint=new Paint();
			textPaint.setTextSize(40);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		
		if(word == null) return;
		
		int x=0;
		int y=0;
		String text=word.spell;
		
		underLinePaint.setColor(Color.BLUE);
		
		for(int i=0; i<text.length(); i++)
		{
			char ch = text.charAt(i);
			if(mask[i])
			{
				// The baseline is at the cell's bottom, and the character is centred in the cell
				// because textPaint aligns to center.
				canvas.drawText("" + ch, x+(size/2), y+size, textPaint);
			}
			
			char chl = Character.toLowerCase(ch);
			if('a'<=chl && chl <= 'z')
			{
				// The underline sits at y+54 (80 minus 80/3 truncated to 26), below the 40-pixel
				// baseline.
				canvas.drawLine(x+2, y+(size*2) - (size*2/3), x+size-2, y + (size*2) - (size*2/3), underLinePaint);
			}
			
			x += size;
			// Wraps when the next cell would pass the width inside the padding, as onMeasure counts
			// the cells of a row.
			if(x+size > getWidth() - getPaddingRight() - getPaddingLeft())
			{
				x = 0;
				y += cellHeight;
			}
		}
	}

}
