package com.DaltaRo.BahrainPigeons;

import android.graphics.Color;

/**
 * Redraws the family tree lines; each flag says whether that relative had a tag.
 */
public final class CanvasLinesUpdater implements Runnable {

	public final ShowFamily family;

	public final boolean 	drawBirdToSire,
							drawBirdToDam,

							drawSireToSSire,
							drawSireToSDam,

							drawDamToDSire,
							drawDamToDDam;

	public CanvasLinesUpdater(ShowFamily family, boolean sire, boolean dam, boolean sSire, boolean sDam, boolean dSire, boolean dDam) {

		this.family = family;

		drawBirdToSire	= sire;
		drawBirdToDam	= dam;

		drawSireToSSire = sSire;
		drawSireToSDam	= sDam;

		drawDamToDSire	= dSire;
		drawDamToDDam	= dDam;

	}

	@Override
	public void run() {

		Canv canvas = family.canvas;

		// All six lines are hidden first, so a line left from an earlier tree disappears when that
		// relative is now missing.
		for (int i = 0; i < 6; i++) canvas.lineActive[i] = false;
		canvas.invalidate();

		// The third argument is the lineActive slot, 0 to 5. Lines to the parents are yellow, to
		// the sire's parents cyan, and to the dam's parents green, all at alpha 85 of 255, about
		// one third opaque.
		if (drawBirdToSire)		canvas.connectButtons(family.birdButton,	family.sireButton,	0,	Color.argb(85,	255,255,0));

		if (drawBirdToDam)		canvas.connectButtons(family.birdButton,	family.damButton,	1,	Color.argb(85,	255,255,0));

		if (drawSireToSSire)	canvas.connectButtons(family.sireButton,	family.sSireButton,	2,	Color.argb(85,	0,255,255));

		if (drawSireToSDam)		canvas.connectButtons(family.sireButton,	family.sDamButton,	3,	Color.argb(85,	0,255,255));

		if (drawDamToDSire)		canvas.connectButtons(family.damButton,		family.dSireButton,	4,	Color.argb(85,	0,255,0));

		if (drawDamToDDam)		canvas.connectButtons(family.damButton,		family.dDamButton,	5,	Color.argb(85,	0,255,0));

	}

}
