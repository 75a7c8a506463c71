package com.drarebex.tstclib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/*
 * CameraListViewAdapter is the adapter for any list to display 
 * the indexible information.
 * 
 * The sections may come from one of several columns; the sorting column is set
 * through the sort method, which rebuilds the sections based on that column.
 * 
 */

public class CameraListViewAdapter extends BaseAdapter implements SectionIndexer {
	private int type; // type of list view
	private int orientation; // 1 = portrait; 2 = landscape
	private Context context;
	private int sortCol = 0;
	private boolean bAscending = true;
	private ArrayList<Object> rowList;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;

	/**
	 * Constructor for the list view adapter.
	 * 
	 * @param typ
	 *            - type of list view
	 * @param ori
	 *            - current screen orientation
	 * @param c
	 *            - context
	 * @param col
	 *            - sorting column
	 * @param b
	 *            - ascending order or not
	 * @param lst
	 *            - list of objects for this list (cities, counties, states etc.)
	 */
	public CameraListViewAdapter(int typ, int ori, Context c, int col, boolean b, ArrayList<Object> lst) {
		type = typ;
		orientation = ori;
		context = c;
		// The caller's list is kept by reference, and sort reorders that same list in place.
		rowList = lst;
		sortCol = col;
		bAscending = b;
		// The sort fills sortCol, bAscending, alphaIndexer and sections, so those fields are only
		// valid once the constructor returns.
		sort(col, b);
	}

	@Override
	public int getCount() {
		return rowList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return rowList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so IDs change whenever sort reorders rowList.
		return position;
	}

	/**
	 * Return the position of the first matching section. Used by fast scroller.
	 */
	@Override
	public int getPositionForSection(int section) {
		// section must be an index into sections, and alphaIndexer must hold that key. Both are
		// filled only by the buildSectionIndexer methods.
		return alphaIndexer.get(sections[section]).intValue();
	}

	/**
	 * Return the section index for a given position in the list. Always returns 1.
	 * Used by fast scroller.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	/**
	 * Required by fast scroller.
	 */
	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout rowView = null;
		Object tag = null;
		// For type 0 a fresh row is inflated on every call and convertView is ignored. Other types
		// reuse convertView and rely on the tag it already carries.
		if (null == convertView || 0 == type) // we do NOT use recycled view for favorites list
		{
			switch (type) {
			case 0: // favorites list
				rowView = (LinearLayout)mInflater.inflate(R.layout.list_row_fav, parent, false);
				FavRowTag tagf = new FavRowTag();
				tagf.colName = (TextView) rowView.findViewById(R.id.LIST_ROW_NAME);
				tagf.colCount = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNT);
				tag = tagf;
				break;
			case 2: // zip list
				rowView = (LinearLayout)mInflater.inflate(R.layout.list_row_zip, parent, false);
				ZipRowTag tagz = new ZipRowTag();
				tagz.colZip = (TextView) rowView.findViewById(R.id.LIST_ROW_ZIP);
				tagz.colCity = (TextView) rowView.findViewById(R.id.LIST_ROW_CITY);
				tagz.colCount = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNT);
				// The state and county views are looked up only in landscape. In portrait these
				// tag fields stay null and are never touched below.
				if (2 == orientation) {
					tagz.colState = (TextView) rowView.findViewById(R.id.LIST_ROW_STATE);
					tagz.colCounty = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNTY);
				}
				tag = tagz;
				break;
			case 3: // county list
				rowView = (LinearLayout)mInflater.inflate(R.layout.list_row_county, parent, false);
				CountyRowTag tagc = new CountyRowTag();
				tagc.colCounty = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNTY);
				tagc.colState = (TextView) rowView.findViewById(R.id.LIST_ROW_STATE);
				tagc.colCount = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNT);
				tag = tagc;
				break;
			case 4: // state list
				rowView = (LinearLayout)mInflater.inflate(R.layout.list_row_state, parent, false);
				StateRowTag tags = new StateRowTag();
				tags.colState = (TextView) rowView.findViewById(R.id.LIST_ROW_STATE);
				tags.colCount = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNT);
				tag = tags;
				break;
			case 5: // all (comprehensive) list
				rowView = (LinearLayout)mInflater.inflate(R.layout.list_row_all, parent, false);
				AllRowTag taga = new AllRowTag();
				taga.colName = (TextView) rowView.findViewById(R.id.LIST_ROW_NAME);
				tag = taga;
				break;
			default: // city list
				rowView = (LinearLayout)mInflater.inflate(R.layout.list_row_city, parent, false);
				CityRowTag tagct = new CityRowTag();
				tagct.colCity = (TextView) rowView.findViewById(R.id.LIST_ROW_CITY);
				tagct.colState = (TextView) rowView.findViewById(R.id.LIST_ROW_STATE);
				tagct.colCount = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNT);
				if (2 == orientation) {
					tagct.colZip = (TextView) rowView.findViewById(R.id.LIST_ROW_ZIP);
					tagct.colCounty = (TextView) rowView.findViewById(R.id.LIST_ROW_COUNTY);
				}
				tag = tagct;
				break;
			}
			// The tag holds the looked-up views, so a recycled row can be filled without calling
			// findViewById again.
			rowView.setTag(tag);
		} else {
			rowView = (LinearLayout) convertView;
			// A recycled row is assumed to carry the tag class for the current type. Since type is
			// fixed per adapter, the casts below match.
			tag = rowView.getTag();
		}
		switch (type) {
		case 0: // favorites list
		{
			FavoriteInfo fi = (FavoriteInfo) rowList.get(position);
			FavRowTag tagf = (FavRowTag) tag;
			tagf.colName.setText(fi.name);
			// Predefined favorites use a fixed opaque ARGB color in place of black. This applies
			// to both the name and the count.
			tagf.colName.setTextColor(fi.isPredefined ? 0xFF000080 : Color.BLACK);
			tagf.colCount.setText("" + fi.count);
			tagf.colCount.setTextColor(fi.isPredefined ? 0xFF000080 : Color.BLACK);
			break;
		}
		case 2: // zip list
		{
			ZipInfo zi = (ZipInfo) rowList.get(position);
			ZipRowTag tagz = (ZipRowTag) tag;
			tagz.colZip.setText(zi.zip);
			tagz.colCity.setText(zi.city);
			tagz.colCount.setText("" + zi.count);
			if (2 == orientation) {
				tagz.colState.setText(zi.state);
				tagz.colCounty.setText(zi.county);
			}
			break;
		}
		case 3: // county list
		{
			CountyInfo ci = (CountyInfo) rowList.get(position);
			CountyRowTag tagc = (CountyRowTag) tag;
			tagc.colCounty.setText(ci.county);
			tagc.colState.setText(ci.state);
			tagc.colCount.setText("" + ci.count);
			break;
		}
		case 4: // state list
		{
			StateInfo si = (StateInfo) rowList.get(position);
			StateRowTag tags = (StateRowTag) tag;
			tags.colState.setText(si.getStateName());
			tags.colCount.setText("" + si.count);
			break;
		}
		case 5: // all (comprehensive) list
		{
			CameraInfo ci = (CameraInfo) rowList.get(position);
			AllRowTag taga = (AllRowTag) tag;
			taga.colName.setText(ci.getName());
			break;
		}
		default: // city list
		{
			CityInfo ci = (CityInfo) rowList.get(position);
			CityRowTag tagc = (CityRowTag) tag;
			tagc.colCity.setText(ci.name);
			tagc.colState.setText(ci.state);
			tagc.colCount.setText("" + ci.count);
			if (2 == orientation) {
				tagc.colZip.setText(ci.zip);
				tagc.colCounty.setText(ci.county);
			}
			break;
		}
		}
		return rowView;
	}

	/**
	 * Sort the objects in the rowList array.
	 * 
	 * @param sc
	 *            - sorting column
	 * @param asc
	 *            - ascending order or not
	 */
	public void sort(final int sc, final boolean asc) {
		sortCol = sc;
		bAscending = asc;
		// The comparator reads sortCol, bAscending, type and orientation from the adapter fields.
		// Those fields are assigned just above, so they already hold the new column and direction.
		Collections.sort(rowList, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				switch (type) {
				case 2: // zip list
					return compareZip((ZipInfo) o1, (ZipInfo) o2);
				case 3: // county list
					return compareCounty((CountyInfo) o1, (CountyInfo) o2);
				case 4: // state list
					return compareState((StateInfo) o1, (StateInfo) o2);
				case 5: // all (comprehensive) list
					return compareAll((CameraInfo) o1, (CameraInfo) o2);
				case 0: // favorites list
					return compareFav((FavoriteInfo) o1, (FavoriteInfo) o2);
				default: // city list
					return compareCity((CityInfo) o1, (CityInfo) o2);
				}
			}
			
			/**
			 * Compare the two given city objects.
			 * 
			 * @param c1
			 *            - the 1st city
			 * @param c2
			 *            - the 2nd city
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCity(CityInfo c1, CityInfo c2) {
				int comp = 0;
				switch (sortCol) {
				case 1:
					// In landscape the city row shows city, zip, county, state and count, but
					// portrait shows only city, state and count. So column 1 is zip or state, and
					// column 2 is county or count, depending on orientation.
					comp = 2 == orientation?compareCityZip(c1, c2):compareCityState(c1, c2);
					break;
				case 2:
					comp = 2 == orientation?compareCityCounty(c1, c2):compareCityCount(c1, c2);
					break;
				case 3:
					comp = compareCityState(c1, c2);
					break;
				case 4:
					comp = compareCityCount(c1, c2);
					break;
				default:
					comp = compareCityName(c1, c2);
					break;
				}
				return comp;
			}

			/**
			 * Compare the name in the two given city objects.
			 * 
			 * @param c1
			 *            - the 1st city
			 * @param c2
			 *            - the 2nd city
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCityName(CityInfo c1, CityInfo c2) {
				int comp = c1.name.compareToIgnoreCase(c2.name);
				if (0 == comp) {
					comp = c1.state.compareToIgnoreCase(c2.state);
				}
				// The direction is applied once, here. Callers that fall back to this method on a
				// tie return its result without multiplying again, so ties also follow bAscending.
				return comp * (bAscending ? 1 : -1);
			}

			/**
			 * Compare the zip code in the two given city objects.
			 * 
			 * @param c1
			 *            - the 1st city
			 * @param c2
			 *            - the 2nd city
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCityZip(CityInfo c1, CityInfo c2) {
				int comp = 0;
				// Zips are compared as integers, so each zip must parse as an int or
				// NumberFormatException stops the sort. Leading zeros are dropped, so "07030"
				// (7030) sorts before "10001".
				int z1 = Integer.parseInt(c1.zip);
				int z2 = Integer.parseInt(c2.zip);
				if (z1 > z2) {
					comp = 1;
				} else if (z1 == z2) {
					comp = 0;
				} else {
					comp = -1;
				}
				if (comp == 0) {
					comp = compareCityName(c1, c2);
				} else {
					comp = comp * (bAscending ? 1 : -1);
				}
				return comp;
			}

			/**
			 * Compare the county in the two given city objects.
			 * 
			 * @param c1
			 *            - the 1st city
			 * @param c2
			 *            - the 2nd city
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCityCounty(CityInfo c1, CityInfo c2) {
				int comp = c1.county.compareToIgnoreCase(c2.county);
				if (comp == 0) {
					comp = compareCityName(c1, c2);
				} else {
					comp = comp * (bAscending ? 1 : -1);
				}
				return comp;
			}

			/**
			 * Compare the state in the two given city objects.
			 * 
			 * @param c1
			 *            - the 1st city
			 * @param c2
			 *            - the 2nd city
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCityState(CityInfo c1, CityInfo c2) {
				int comp = c1.state.compareToIgnoreCase(c2.state);
				if (0 == comp) {
					comp = c1.name.compareToIgnoreCase(c2.name);
				}
				return comp * (bAscending ? 1 : -1);
			}

			/**
			 * Compare the camera count in the two given city objects.
			 * 
			 * @param c1
			 *            - the 1st city
			 * @param c2
			 *            - the 2nd city
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCityCount(CityInfo c1, CityInfo c2) {
				int comp = 0;
				// A higher camera count gives -1, so ascending order puts the most cameras first.
				if (c1.count > c2.count) {
					comp = -1;
				} else if (c1.count == c2.count) {
					comp = 0;
				} else {
					comp = 1;
				}
				if (comp == 0) {
					comp = compareCityName(c1, c2);
				} else {
					comp = comp * (bAscending ? 1 : -1);
				}
				return comp;
			}

			/**
			 * Compare the two given state objects.
			 * 
			 * @param s1
			 *            - the 1st state
			 * @param s2
			 *            - the 2nd state
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareState(StateInfo s1, StateInfo s2) {
				int comp = 0;
				switch (sortCol) {
				case 1:
					if (s1.count > s2.count) {
						comp = -1;
					} else if (s1.count == s2.count) {
						comp = 0;
					} else {
						comp = 1;
					}
					// On a tie the state names decide, and that order is not multiplied, so tied
					// counts stay A to Z in both directions.
					if (comp == 0) {
						comp = s1.state.compareToIgnoreCase(s2.state);
					} else {
						comp = comp * (bAscending ? 1 : -1);
					}
					break;
				default:
					comp = s1.state.compareToIgnoreCase(s2.state);
					comp = comp * (bAscending ? 1 : -1);
					break;
				}
				return comp;
			}

			/**
			 * Compare the two given county objects.
			 * 
			 * @param c1
			 *            - the 1st county
			 * @param c2
			 *            - the 2nd county
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareCounty(CountyInfo c1, CountyInfo c2) {
				int comp = 0;
				switch (sortCol) {
				case 1:
					comp = c1.state.compareToIgnoreCase(c2.state);
					if (comp == 0) {
						comp = c1.county.compareToIgnoreCase(c2.county);
					}
					comp = comp * (bAscending ? 1 : -1);
					break;
				case 2:
					if (c1.count > c2.count) {
						comp = -1;
					} else if (c1.count == c2.count) {
						comp = 0;
					} else {
						comp = 1;
					}
					// Tied counts fall back to county name with no direction applied, so ties
					// always stay A to Z.
					if (comp == 0) {
						comp = c1.county.compareToIgnoreCase(c2.county);
					} else {
						comp = comp * (bAscending ? 1 : -1);
					}
					break;
				default:
					comp = c1.county.compareToIgnoreCase(c2.county);
					comp = comp * (bAscending ? 1 : -1);
					break;
				}
				return comp;
			}

			/**
			 * Compare the two given zip objects.
			 * 
			 * @param z1
			 *            - the 1st zip
			 * @param z2
			 *            - the 2nd zip
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareZip(ZipInfo z1, ZipInfo z2) {
				int comp = 0;
				switch (sortCol) {
				case 1:
					comp = compareZipCity(z1, z2);
					break;
				case 2:
					// Column 2 is county in landscape and count in portrait, because portrait rows
					// leave out the county and state views.
					comp = 2 == orientation?compareZipCounty(z1, z2):compareZipCount(z1, z2);
					break;
				case 3:
					comp = compareZipState(z1, z2);
					break;
				case 4:
					comp = compareZipCount(z1, z2);
					break;
				default:
					comp = compareZipName(z1, z2);
					break;
				}
				return comp;
			}

			/**
			 * Compare the zip in the two given zip objects.
			 * 
			 * @param z1
			 *            - the 1st zip
			 * @param z2
			 *            - the 2nd zip
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareZipName(ZipInfo z1, ZipInfo z2) {
				int comp = z1.zip.compareToIgnoreCase(z2.zip);
				return comp * (bAscending ? 1 : -1);
			}

			/**
			 * Compare the city in the two given zip objects.
			 * 
			 * @param z1
			 *            - the 1st zip
			 * @param z2
			 *            - the 2nd zip
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareZipCity(ZipInfo z1, ZipInfo z2) {
				int comp = z1.city.compareToIgnoreCase(z2.city);
				if (0 == comp) {
					// Zips are compared as text here, unlike compareCityZip, so "7030" sorts after
					// "10001".
					comp = z1.zip.compareToIgnoreCase(z2.zip);
				}
				return comp * (bAscending ? 1 : -1);
			}

			/**
			 * Compare the state in the two given zip objects.
			 * 
			 * @param z1
			 *            - the 1st zip
			 * @param z2
			 *            - the 2nd zip
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareZipState(ZipInfo z1, ZipInfo z2) {
				int comp = z1.state.compareToIgnoreCase(z2.state);
				if (0 == comp) {
					comp = z1.zip.compareToIgnoreCase(z2.zip);
				}
				return comp * (bAscending ? 1 : -1);
			}

			/**
			 * Compare the county in the two given zip objects.
			 * 
			 * @param z1
			 *            - the 1st zip
			 * @param z2
			 *            - the 2nd zip
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareZipCounty(ZipInfo z1, ZipInfo z2) {
				int comp = z1.county.compareToIgnoreCase(z2.county);
				if (0 == comp) {
					comp = z1.zip.compareToIgnoreCase(z2.zip);
				}
				return comp * (bAscending ? 1 : -1);
			}

			/**
			 * Compare the camera count in the two given zip objects.
			 * 
			 * @param z1
			 *            - the 1st zip
			 * @param z2
			 *            - the 2nd zip
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareZipCount(ZipInfo z1, ZipInfo z2) {
				int comp = 0;
				if (z1.count > z2.count) {
					comp = -1;
				} else if (z1.count == z2.count) {
					comp = 0;
				} else {
					comp = 1;
				}
				if (comp == 0) {
					comp = compareZipName(z1, z2);
				} else {
					comp = comp * (bAscending ? 1 : -1);
				}
				return comp;
			}
			
			/**
			 * Compare the two given fav objects.
			 * 
			 * @param f1
			 *            - the 1st fav
			 * @param f2
			 *            - the 2nd fav
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareFav(FavoriteInfo f1, FavoriteInfo f2) {
				int comp = 0;
				switch (sortCol) {
				case 1:
					if (f1.count > f2.count) {
						comp = -1;
					} else if (f1.count == f2.count) {
						comp = 0;
					} else {
						comp = 1;
					}
					// Tied counts fall back to name with no direction applied, so ties always stay
					// A to Z.
					if (comp == 0) {
						comp = f1.name.compareToIgnoreCase(f2.name);
					} else {
						comp = comp * (bAscending ? 1 : -1);
					}
					break;
				default:
					comp = f1.name.compareToIgnoreCase(f2.name);
					comp = comp * (bAscending ? 1 : -1);
					break;
				}
				return comp;
			}

			/**
			 * Compare the two given all (comprehensive) objects.
			 * 
			 * @param c1
			 *            - the 1st all
			 * @param c2
			 *            - the 2nd all
			 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
			 *         specified object
			 */
			private int compareAll(CameraInfo c1, CameraInfo c2) {
				int comp = 0;
				switch (sortCol) {
				default:
					comp = c1.getName().compareToIgnoreCase(c2.getName());
					comp = comp * (bAscending ? 1 : -1);
					break;
				}
				return comp;
			}
		});
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
		// The indexer records positions in the sorted list, so it must run after Collections.sort.
		// Calling it before would point sections at stale rows.
		buildSectionIndexer();
	}

	/**
	 * Populate the alphaIndexer object and sections array with the objects from the rowList.
	 */
	private void buildSectionIndexer() {
		switch (type) {
		// Zip, state and favorites lists build no index here. alphaIndexer and sections keep
		// whatever they last held, which is null for a new adapter of these types.
		case 2: // zip list
			break;
		case 3: // county list
			buildSectionIndexerCounty();
			break;
		case 4: // state list
			break;
		case 5: // all (comprehensive) list
			buildSectionIndexerAll();
			break;
		case 0: // favorites list
			break;
		default: // city list
			buildSectionIndexerCity();
			break;
		}
	}

	/**
	 * Assumes the rowList already sorted.
	 */
	private void buildSectionIndexerCity() {
		alphaIndexer = new HashMap<String, Integer>();
		// Walking the list from the end means each put overwrites earlier entries, so every key
		// ends up holding the smallest row index with that key. For example, rows "Austin",
		// "Boston", "Bristol" give B -> 1, not 2.
		for (int i = rowList.size() - 1; i >= 0; i--) {
			CityInfo ci = (CityInfo) rowList.get(i);
			String ch = null;
			switch (sortCol) {
			case 1:
				if (2 == orientation)
					ch = ci.zip;
				else
					ch = ci.state.substring(0, 2).toUpperCase();
				break;
			case 2:
				if (2 == orientation)
					ch = ci.county.substring(0, 1).toUpperCase();
				else
					ch = new Integer(ci.count).toString();
				break;
			case 3:
				ch = ci.state.substring(0, 2).toUpperCase();
				break;
			case 4:
				ch = new Integer(ci.count).toString();
				break;
			default:
				// Name, county and state keys use substring, so those fields need at least one
				// character (state at least two). A shorter value throws
				// StringIndexOutOfBoundsException while the index is being built.
				ch = ci.name.substring(0, 1).toUpperCase();
				break;
			}
			// A key can be the full zip or the full count, so those columns get one section per
			// distinct value rather than one per letter.
			alphaIndexer.put(ch, i);
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				int comp = 0;
				// Only these column and orientation pairs are parsed as numbers; every other key
				// is compared as text. Numeric keys are ordered largest first when ascending,
				// which matches the count order of the rows.
				if ((2 == orientation && sortCol == 4) || (2 != orientation && sortCol == 2)) {
					int n1 = Integer.parseInt(s1);
					int n2 = Integer.parseInt(s2);
					// The signs are reversed on purpose: a larger count sorts earlier, like
					// compareCityCount, so the section order follows the row order.
					if (n1 < n2) {
						comp = 1;
					} else if (n1 > n2) {
						comp = -1;
					} else {
						comp = 0;
					}
					comp = comp * (bAscending ? 1 : -1);
				} else {
					comp = s1.compareToIgnoreCase(s2);
					comp = comp * (bAscending ? 1 : -1);
				}
				return comp;
			}
		});
		// sections is sorted in the same direction as the rows, so fast-scroll labels run in list
		// order.
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Assumes the rowList already sorted.
	 */
	private void buildSectionIndexerCounty() {
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = rowList.size() - 1; i >= 0; i--) {
			CountyInfo ci = (CountyInfo) rowList.get(i);
			String ch = null;
			switch (sortCol) {
			case 1:
				ch = ci.state.substring(0, 2).toUpperCase();
				break;
			case 2:
				ch = new Integer(ci.count).toString();
				break;
			default:
				ch = ci.county.substring(0, 1).toUpperCase();
				break;
			}
			alphaIndexer.put(ch, i);
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				int comp = 0;
				// Column 2 keys are counts, so they are compared numerically, largest first when
				// ascending. Text comparison would put "10" before "9".
				if (sortCol == 2) {
					int n1 = Integer.parseInt(s1);
					int n2 = Integer.parseInt(s2);
					if (n1 < n2) {
						comp = 1;
					} else if (n1 > n2) {
						comp = -1;
					} else {
						comp = 0;
					}
					comp = comp * (bAscending ? 1 : -1);
				} else {
					comp = s1.compareToIgnoreCase(s2);
					comp = comp * (bAscending ? 1 : -1);
				}
				return comp;
			}
		});
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Assumes the rowList already sorted.
	 */
	private void buildSectionIndexerAll() {
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = rowList.size() - 1; i >= 0; i--) {
			CameraInfo ci = (CameraInfo) rowList.get(i);
			String ch = null;
			ch = ci.getName().substring(0,1).toUpperCase();
			alphaIndexer.put(ch, i);
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				int comp = 0;
				comp = s1.compareToIgnoreCase(s2);
				comp = comp * (bAscending ? 1 : -1);
				return comp;
			}
		});
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Each *RowTag holds the TextViews of one row layout, stored as the row's tag so views are
	 * found once per inflated row.
	 */
	private class AllRowTag {
		public TextView colName;
	}

	private class CityRowTag {
		public TextView colCity;
		public TextView colState;
		public TextView colZip;
		public TextView colCounty;
		public TextView colCount;
	}

	private class CountyRowTag {
		public TextView colCounty;
		public TextView colState;
		public TextView colCount;
	}

	private class ZipRowTag {
		public TextView colZip;
		public TextView colCity;
		public TextView colState;
		public TextView colCounty;
		public TextView colCount;
	}

	private class StateRowTag {
		public TextView colState;
		public TextView colCount;
	}

	private class FavRowTag {
		public TextView colName;
		public TextView colCount;
	}
}
