/*
 * Fills one row of the owner's item table from a BirdInfo record when run. run first adds the row
 * to owner.itemsTable, then picks the fill by owner.listType: 311 fills the champ columns, 312 the
 * champ result columns, and every other value the full bird columns. Each fill looks up its
 * TextViews inside the row through List.findTextView, italicizes the one whose column matches
 * owner.sortField, and writes the record's fields. The two champ fills also store the record's
 * chName in owner.champName, so it holds the name from the row filled most recently.
 */
package com.DaltaRo.BahrainPigeons;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TableRowPopulator implements Runnable {

	/**
	 * Supplies the table, list type, sort field, user column setting and current user code; the
	 * champ fills also write champName into it.
	 */
	public	final List owner;

	/**
	 * Row whose child TextViews are looked up by id; it is attached to the table before being
	 * filled.
	 */
	public	final LinearLayout row;

	/**
	 * Record whose string fields fill the row; AppUtils.toInt converts the numeric ones for the
	 * icon and points tests.
	 */
	public	final AppUtils.BirdInfo info;

	@Override
	public void run() {

		// The row is attached before its views are filled; the fill steps look up views only
		// inside row itself.
		owner.itemsTable.addView(this.row);

		switch (owner.listType) {

			case 311	:	fillChampRow(); break;

			case 312	:	fillChampResultRow(); break;

			default		:	fillBirdRow();

		}

	}

	// Marks the column the list is sorted by

	private static void setItalic(TextView view) {

		// Passing the view's current typeface keeps its family while the style is set to italic.
		view.setTypeface(view.getTypeface(), Typeface.ITALIC);

	}

	/**
	 * Fills the full bird layout. Icon views are set only when their condition holds, so an unmet
	 * condition leaves the icon view as the layout created it.
	 */
	private void fillBirdRow() {

		TextView tagView		= List.findTextView(row, R.id.tag_tv);
		TextView sireTagView	= List.findTextView(row, R.id.sireTag_tv);
		TextView damTagView		= List.findTextView(row, R.id.damTag_tv);
		TextView userView		= List.findTextView(row, R.id.user_tv);
		TextView breedView		= List.findTextView(row, R.id.breed_tv);
		TextView genreView		= List.findTextView(row, R.id.genre_tv);
		TextView colorView		= List.findTextView(row, R.id.color_tv);
		TextView cageView		= List.findTextView(row, R.id.cage_tv);
		TextView champNameView	= List.findTextView(row, R.id.ChOpenName_tv);
		TextView pointsView		= List.findTextView(row, R.id.chOpenPoints_tv);
		TextView champCageView	= List.findTextView(row, R.id.champCage_tv);
		TextView lockIconView	= List.findTextView(row, R.id.pupBird_icon_tv);
		TextView winsIconView	= List.findTextView(row, R.id.totChWins_icon_tv);
		TextView saleIconView	= List.findTextView(row, R.id.sale_icon_tv);
		TextView imagesIconView	= List.findTextView(row, R.id.totImages_icon_tv);
		TextView champStateView	= List.findTextView(row, R.id.ch_state_icon_tv);

		String sortColumn = owner.sortField;

		// At most one column is marked: the first sort name that matches wins, and an unknown name
		// marks none.
		if (sortColumn.equals("tag"))				setItalic(tagView);
		else if (sortColumn.equals("user"))			setItalic(userView);
		else if (sortColumn.equals("sireTag"))		setItalic(sireTagView);
		else if (sortColumn.equals("damTag"))		setItalic(damTagView);
		else if (sortColumn.equals("breed"))		setItalic(breedView);
		else if (sortColumn.equals("genre"))		setItalic(genreView);
		else if (sortColumn.equals("color"))		setItalic(colorView);
		else if (sortColumn.equals("cage"))			setItalic(cageView);
		else if (sortColumn.equals("chName"))		setItalic(champNameView);
		else if (sortColumn.equals("sumPoints"))	setItalic(pointsView);
		else if (sortColumn.equals("chCage"))		setItalic(champCageView);

		tagView.setText(info.tag);

		// The user name is written only when userColumn is 1; otherwise userView keeps its layout
		// text. The current user's own birds get a yellow name.
		if (owner.userColumn == 1) {

			userView.setText(info.name);

			if (info.user.equals(owner.currentUserCode)) userView.setTextColor(Color.YELLOW);

		}

		sireTagView.setText(info.sireTag);
		damTagView.setText(info.damTag);
		breedView.setText(AppUtils.formatField(0, info.breed));
		genreView.setText(AppUtils.formatGenre(owner, info.genre));
		colorView.setText(AppUtils.formatField(1, info.color));
		cageView.setText(info.cage);

		// pubBird 0 shows a closed lock and 1 an open lock; any other value leaves the lock view
		// unchanged.
		switch (AppUtils.toInt(info.pubBird)) {

			case 0	:	AppUtils.setTitleIcon(lockIconView, R.drawable.lock_closed, 1.5f, 0); break;

			case 1	:	AppUtils.setTitleIcon(lockIconView, R.drawable.lock_open, 1.5f, 0); break;

		}

		// The dollar icon appears only when sale converts to exactly 1.
		if (AppUtils.toInt(info.sale) == 1) AppUtils.setTitleIcon(saleIconView, R.drawable.dollar, 1.5f, 0);

		// Any positive image count, for example 3, shows the same single images icon; the count
		// itself is not shown.
		if (AppUtils.toInt(info.totImages) > 0) AppUtils.setTitleIcon(imagesIconView, R.drawable.colors, 1.5f, 0);

		// An empty chAccepted hides all four champ views; a positive value shows the accepted
		// icon, and any other value shows the requested icon.
		if (info.chAccepted.length() == 0) {

			champStateView.setVisibility(View.GONE);
			champNameView.setVisibility(View.GONE);
			pointsView.setVisibility(View.GONE);
			champCageView.setVisibility(View.GONE);

		} else {

			AppUtils.setTitleIcon(champStateView, AppUtils.toInt(info.chAccepted) > 0 ? R.drawable.ic_champ_accepted : R.drawable.ic_champ_requested, 1.5f, 0);

		}

		// Name, points and cage are still written when chAccepted is empty, but those views stay
		// hidden.
		champNameView.setText(info.chName);

		// Points are shown only when positive, with a trailing space: "12" becomes "12 ", while
		// "0" leaves the view unchanged.
		if (AppUtils.toInt(info.sumPoints) > 0) pointsView.setText(info.sumPoints + " ");

		champCageView.setText(info.chCage);

		// Any positive win total shows the green cup; the total itself is not shown.
		if (AppUtils.toInt(info.totalChWins) > 0) AppUtils.setTitleIcon(winsIconView, R.drawable.ic_cup_green, 1.5f, 0);

	}

	/**
	 * Fill for list type 312: the champ columns plus best male, best female, best bird and best
	 * hen.
	 */
	private void fillChampResultRow() {

		// Overwritten by each champ row, so the last row filled decides the value.
		owner.champName = info.chName;

		TextView tagView		= List.findTextView(row, R.id.tag_tv);
		TextView champCageView	= List.findTextView(row, R.id.champCage_tv);
		TextView colorView		= List.findTextView(row, R.id.color_tv);
		TextView genreView		= List.findTextView(row, R.id.genre_tv);
		TextView bestMaleView	= List.findTextView(row, R.id.bestMale_tv);
		TextView bestFemaleView	= List.findTextView(row, R.id.bestFemale_tv);
		TextView bestBirdView	= List.findTextView(row, R.id.bestBird_tv);
		TextView bestHenView	= List.findTextView(row, R.id.bestHen_tv);
		TextView pointsView		= List.findTextView(row, R.id.chOpenPoints_tv);
		TextView userNameView	= List.findTextView(row, R.id.userName_tv);

		String sortColumn = owner.sortField;

		if (sortColumn.equals("tag"))				setItalic(tagView);
		else if (sortColumn.equals("chCage"))		setItalic(champCageView);
		else if (sortColumn.equals("color"))		setItalic(colorView);
		else if (sortColumn.equals("genre"))		setItalic(genreView);
		else if (sortColumn.equals("bestMale"))		setItalic(bestMaleView);
		else if (sortColumn.equals("bestFemale"))	setItalic(bestFemaleView);
		else if (sortColumn.equals("bestBird"))		setItalic(bestBirdView);
		else if (sortColumn.equals("bestHen"))		setItalic(bestHenView);
		else if (sortColumn.equals("sumPoints"))	setItalic(pointsView);
		else if (sortColumn.equals("name"))			setItalic(userNameView);

		// Here the tag, not the user name as in fillBirdRow, turns yellow for the current user's
		// bird.
		if (info.user.equals(owner.currentUserCode)) tagView.setTextColor(Color.YELLOW);

		tagView.setText(info.tag);
		champCageView.setText(info.chCage);
		genreView.setText(AppUtils.formatGenre(owner, info.genre));
		bestMaleView.setText(info.bestMale);
		bestFemaleView.setText(info.bestFemale);
		bestBirdView.setText(info.bestBird);
		bestHenView.setText(info.bestHen);
		colorView.setText(AppUtils.formatField(1, info.color));
		// Points are written as given, with no positive check and no trailing space, unlike
		// fillBirdRow.
		pointsView.setText(info.sumPoints);
		userNameView.setText(info.name);

	}

	/**
	 * Fill for list type 311: the six shared champ columns, with the same sort marking and current
	 * user coloring as the result row.
	 */
	private void fillChampRow() {

		// Overwritten by each champ row, so the last row filled decides the value.
		owner.champName = info.chName;

		TextView tagView		= List.findTextView(row, R.id.tag_tv);
		TextView colorView		= List.findTextView(row, R.id.color_tv);
		TextView genreView		= List.findTextView(row, R.id.genre_tv);
		TextView userNameView	= List.findTextView(row, R.id.userName_tv);
		TextView champCageView	= List.findTextView(row, R.id.champCage_tv);
		TextView pointsView		= List.findTextView(row, R.id.chOpenPoints_tv);

		String sortColumn = owner.sortField;

		if (sortColumn.equals("tag"))				setItalic(tagView);
		else if (sortColumn.equals("chCage"))		setItalic(champCageView);
		else if (sortColumn.equals("color"))		setItalic(colorView);
		else if (sortColumn.equals("genre"))		setItalic(genreView);
		else if (sortColumn.equals("sumPoints"))	setItalic(pointsView);
		else if (sortColumn.equals("name"))			setItalic(userNameView);

		if (info.user.equals(owner.currentUserCode)) tagView.setTextColor(Color.YELLOW);

		tagView.setText(info.tag);
		genreView.setText(AppUtils.formatGenre(owner, info.genre));
		colorView.setText(AppUtils.formatField(1, info.color));
		userNameView.setText(info.name);
		champCageView.setText(info.chCage);
		pointsView.setText(info.sumPoints);

	}

	/**
	 * Only stores the row, record and owner; nothing is added or filled until run is called.
	 */
	public TableRowPopulator(LinearLayout row, AppUtils.BirdInfo info, List owner) {

		this.owner = owner;

		this.row = row;
		this.info = info;

	}

}
