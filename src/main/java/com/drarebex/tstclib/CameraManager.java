/*
 * Keeps an in-memory catalogue of cameras and road events and answers lookups on it.
 * parseXmlResource appends one camera per camera_info element and tallies cameras per city, state,
 * zip and county in local maps. It then hands those maps to the set* methods, which flatten them
 * into the summary lists. parseDCCameras scrapes a web page to either rebuild the camera list or
 * refresh image URLs, and records when it ran. parseEvents builds three new event lists and swaps
 * them in together through the synchronized setEvents, which the synchronized getters read.
 */
package com.drarebex.tstclib;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CameraManager {

	/**
	 * Shared by every lookup below; parseXmlResource only appends to it, and parseDCCameras clears
	 * it only when rebuilding everything.
	 */
	private ArrayList<CameraInfo> cameras = new ArrayList<CameraInfo>();
	private ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
	private ArrayList<StateInfo> states = new ArrayList<StateInfo>();
	private ArrayList<CountyInfo> counties = new ArrayList<CountyInfo>();
	private ArrayList<ZipInfo> zips = new ArrayList<ZipInfo>();
	
	/**
	 * setEvents replaces these lists as whole objects and never edits them in place, so a caller
	 * holding one keeps a list that does not change under it.
	 */
	private ArrayList<EventInfo> eventsIncident = new ArrayList<EventInfo>();
	private ArrayList<EventInfo> eventsConstruction = new ArrayList<EventInfo>();
	private ArrayList<EventInfo> eventsSpecial = new ArrayList<EventInfo>();

	/**
	 * Null until parseDCCameras has finished once; after that, the local time at which the last
	 * scrape ended.
	 */
	private GregorianCalendar dcParseTime = null;

	/**
	 * The first xpp.next() moves past the start-document event. Any exception ends the loop early,
	 * but the maps built so far are still published below, so a broken file yields partial
	 * tallies.
	 */
	public void parseXmlResource(XmlResourceParser xpp) {

		HashMap<String, CityInfo> citiesmap = new HashMap<String, CityInfo>();
		HashMap<String, StateInfo> statesmap = new HashMap<String, StateInfo>();	
		HashMap<String, ZipInfo> zipsmap = new HashMap<String, ZipInfo>();
		HashMap<String, CountyInfo> countiesmap = new HashMap<String, CountyInfo>();
		try {
			xpp.next();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (XmlPullParser.START_TAG == eventType) {
					String localName = xpp.getName();
					if (localName.equals("camera_info")) {
						CameraInfo ci = new CameraInfo();
						ci.setName(xpp.getAttributeValue(null, "name"));
						ci.setDesc(xpp.getAttributeValue(null, "desc"));
						ci.setUrl(xpp.getAttributeValue(null, "url"));
						ci.setUpdate(xpp.getAttributeValue(null, "update"));
						ci.setLat(xpp.getAttributeValue(null, "lat"));
						ci.setLon(xpp.getAttributeValue(null, "lon"));
						ci.setLoadType(xpp.getAttributeValue(null, "loadtype"));
						ci.setCctvid(xpp.getAttributeValue(null, "cctvid"));
						String state = xpp.getAttributeValue(null, "state");
						ci.setState(state);
						String zip = xpp.getAttributeValue(null, "zip");
						ci.setZip(zip);
						String county = xpp.getAttributeValue(null, "county");
						ci.setCounty(county);
						String uscity = xpp.getAttributeValue(null, "uscity");
						ci.setUSCity(uscity);
						ci.setUSStNumber(xpp.getAttributeValue(null, "usstnumber"));
						ci.setUSStAddress(xpp.getAttributeValue(null, "usstaddress"));
						ci.setMetro(xpp.getAttributeValue(null, "metro"));
						ci.setRoute(xpp.getAttributeValue(null, "route"));
						
						cameras.add(ci);
						
						// Cities are keyed by state plus city, so a city name found in two states
						// gives two entries, e.g. "IL-Springfield" and "MO-Springfield"; a new
						// entry keeps the zip and county of the first camera seen for it.
						if(null != uscity && uscity.length() > 0) {
							String uniquecity = state + "-" + uscity;
							CityInfo c = null;
							if(citiesmap.containsKey(uniquecity)) {
								c = citiesmap.get(uniquecity);
								c.count += 1;
							} else {
								c = new CityInfo(uscity, ci.getZip(), county, state, 1);
							}							

							// Counts are changed on the stored object itself, so putting the same
							// object back only matters for the first camera of a key.
							citiesmap.put(uniquecity, c);
						}
						
						if(null != state && state.length() > 0) {
							StateInfo s = null;
							if(statesmap.containsKey(state)) {
								s = statesmap.get(state);
								s.count += 1;
							} else {
								s = new StateInfo(state, 1);
							}
							statesmap.put(state,  s);
						} 
						
						// Zips are keyed by the zip alone; the city, county and state recorded are
						// those of the first camera with that zip.
						if(null != zip && zip.length() > 0) {
							ZipInfo z = null;
							if(zipsmap.containsKey(zip)) {
								z = zipsmap.get(zip);
								z.count += 1;								
							}
							else {
								z = new ZipInfo(zip, uscity, county, state, 1);
							}
							zipsmap.put(zip,  z);
						}
						
						if(null != county && county.length() > 0){
							// Counties use the same state-prefixed key as cities, so equal county
							// names in different states stay apart.
							String uniquecounty = state + "-" + county;
							CountyInfo ctinf = null;
							if(countiesmap.containsKey(uniquecounty)) {
								ctinf = countiesmap.get(uniquecounty);
								ctinf.count++;
							} else {
								ctinf = new CountyInfo(county, state, 1);
							}
							countiesmap.put(uniquecounty, ctinf);
						}
					}
				}
				eventType = xpp.next();

			}
		} catch (Exception e) {
		}
		
		// Each setter builds a new list, so tallies from an earlier call are dropped, while
		// cameras keeps growing across calls.
		this.setCities(citiesmap);
		this.setStates(statesmap);
		this.setCounties(countiesmap);
		this.setZips(zipsmap);
	}

	public GregorianCalendar getDCParseTime() {
		return dcParseTime;
	}
	
	/**
	 * With bUpdateAll true the camera list is cleared and rebuilt from the page with the DC load
	 * type; with false only the URL of cameras already present is updated, matched by cctvid
	 * through getCamera, and page entries with no match are ignored. dcParseTime is set even when
	 * the fetch fails.
	 */
	public void parseDCCameras(boolean bUpdateAll) {
		if(bUpdateAll)
			cameras.clear();
		String strCameras = "";
		String url = "http://app.ddot.dc.gov";

		HttpGet pageGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		// Returns the body as a string, or null when the response has no entity, which ends the
		// loop below.
		BasicResponseHandler handler = new BasicResponseHandler() {
			public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return EntityUtils.toString(entity);
				} else {
					return null;
				}
			}
		};
		String pageHTML = null;
		// The body runs once in practice: a page leaves pageHTML non-null, a null page breaks, and
		// both exceptions are logged and break, leaving strCameras "" so the scan below finds
		// nothing.
		while (pageHTML == null) {
			try {
				pageHTML = client.execute(pageGet, handler);
				if (pageHTML == null)
					break;
				int index = pageHTML.indexOf("LoadCameras([{");				
				int index2 = pageHTML.indexOf(")//]]>", index);
				// Adding 12 skips the "LoadCameras(" prefix, so strCameras starts at "[{". A page
				// without both markers leaves strCameras "".
				if (index != -1 && index2 != -1)
					strCameras = pageHTML.substring(index+12, index2);
			} catch (ClientProtocolException e) {
				Log.v("myapp", "protocol exception: " + e.getLocalizedMessage());
				break;
			} catch (IOException e) {
				Log.v("myapp", "io exception: " + e.getLocalizedMessage());
				break;
			}
		}

		boolean found = false;
		int index = 0;
		// Each pass searches for all seven field markers from index; if any is missing the scan
		// stops. Each value is the text between one marker and the next, so the fields must appear
		// in the order id, name, image, smallimage, lat, lng, refresh.
		do {
			int idstart = strCameras.indexOf("\"id\":\"", index);
			int namestart =  strCameras.indexOf("\",\"name\":\"", index);
			int imagestart = strCameras.indexOf("\",\"image\":[\"", index);
			int smallimagestart = strCameras.indexOf("\"],\"smallimage\":[\"", index);
			int latstart = strCameras.indexOf("\"],\"lat\":[\"", index);
			int lonstart = strCameras.indexOf("\"],\"lng\":[\"", index);
			int refreshstart = strCameras.indexOf("\"],\"refresh\":\"", index);
		
			if(-1 != idstart && -1 != namestart && -1 != imagestart && -1 != smallimagestart
					&& -1 != latstart && -1 != lonstart && -1 != refreshstart) {
				found = true;			
				// Each offset is the length of its marker: 6 for the id marker, 10 for name, 12
				// for image, and 11 for lat and lng below.
				String strWebid = strCameras.substring(idstart+6, namestart);
				String strName = strCameras.substring(namestart+10, imagestart);
				strName = strName.replace("\\u0026", "&");
				String strUrl = strCameras.substring(imagestart+12, smallimagestart);
				strUrl = strUrl.replace("\\u0026", "&");
				String lat = strCameras.substring(latstart+11, lonstart);
				String lon = strCameras.substring(lonstart+11, refreshstart);
			
				if(bUpdateAll) {
					CameraInfo ci = new CameraInfo();
					ci.setName(strName);
					ci.setCctvid(strWebid);
					ci.setUrl(strUrl);
					ci.setLat(lat);
					ci.setLon(lon);
					ci.setLoadType(CameraInfo.LOAD_TYPE_DC);
					cameras.add(ci);
				} else {
					CameraInfo ci = getCamera(strWebid);
					if(null != ci)
						ci.setUrl(strUrl);
				}
				// Moves past the 14-character refresh marker, so the next search starts inside the
				// following record; the smallimage value is never read.
				index = refreshstart + 14;
			} else {
				found = false;
			}
		} while(found);
		
		dcParseTime = new GregorianCalendar();
	}
	
	/**
	 * Copies the map values into a fresh list in HashMap iteration order, so the summary lists are
	 * unsorted; the other three setters work the same way.
	 */
	public void setCities(HashMap<String, CityInfo> cities) {
		this.cities = new ArrayList<CityInfo>();
		
		for(Map.Entry<String,CityInfo> entry : cities.entrySet()) {
			  CityInfo value = entry.getValue();
			  this.cities.add(value);
		}		
	}
	
	public void setStates(HashMap<String, StateInfo> states) {
		this.states = new ArrayList<StateInfo>();
		
		for(Map.Entry<String,StateInfo> entry : states.entrySet()) {
			  StateInfo value = entry.getValue();
			  this.states.add(value);
		}		
	}
	
	public void setCounties(HashMap<String, CountyInfo> counties) {
		this.counties = new ArrayList<CountyInfo>();
		
		for(Map.Entry<String,CountyInfo> entry : counties.entrySet()) {
			  CountyInfo value = entry.getValue();
			  this.counties.add(value);
		}		
	}
	
	public void setZips(HashMap<String, ZipInfo> zips) {
		this.zips = new ArrayList<ZipInfo>();
		
		for(Map.Entry<String,ZipInfo> entry : zips.entrySet()) {
			  ZipInfo value = entry.getValue();
			  this.zips.add(value);
		}		
	}
	
	/**
	 * Returns the stored list itself, so caller changes alter the catalogue; getAllCameras instead
	 * returns a copy sorted by name ignoring case.
	 */
	public ArrayList<CameraInfo> getCameras() {
		return cameras;
	}
	
	public ArrayList<CameraInfo> getAllCameras() {
		ArrayList<CameraInfo> allCameras = new ArrayList<CameraInfo>();
		for(CameraInfo c: cameras) {
			allCameras.add(c);
		}
		
		Collections.sort(allCameras, new Comparator<CameraInfo>() {
			@Override
			public int compare(CameraInfo c1, CameraInfo c2)
			{
				return c1.getName().compareToIgnoreCase(c2.getName());
			}
		});
		return allCameras;
	}

	public ArrayList<Object> getObjectCameras() {
		return new ArrayList<Object>(cameras);
	}

	
	/**
	 * Linear scan comparing cctvid ignoring case; returns the first match or null when none, which
	 * the refresh mode of parseDCCameras relies on.
	 */
	public CameraInfo getCamera(String cctvid) {
		for(CameraInfo c: cameras) {
			if(c.getCctvid().equalsIgnoreCase(cctvid)) {
				return c;
			}
		}
		
		return null;
	}
	
	/**
	 * A null or empty state matches every state. All matches share the same city ignoring case, so
	 * the comparator treats them as equal and the stable sort leaves them in catalogue order; the
	 * state, county and zip filters below behave the same.
	 */
	public ArrayList<CameraInfo> getCityCameras(String city, String state) {
		ArrayList<CameraInfo> cityCameras = new ArrayList<CameraInfo>();
		for(CameraInfo c: cameras) {			
			if(0 == c.getUSCity().compareToIgnoreCase(city)
					&& (null == state || state.length() == 0 || 0 == c.getState().compareToIgnoreCase(state)))
					{
				cityCameras.add(c);
			}
		}
		
		Collections.sort(cityCameras, new Comparator<CameraInfo>() {
			@Override
			public int compare(CameraInfo c1, CameraInfo c2)
			{
				return c1.getUSCity().compareToIgnoreCase(c2.getUSCity());
			}
		});
		return cityCameras;
	}
	
	/**
	 * Returns a new list, so callers cannot change the stored one, though the entries themselves
	 * are shared.
	 */
	public ArrayList<Object> getCities() {
		return new ArrayList<Object>(cities);
	}
	
	public ArrayList<CameraInfo> getStateCameras(String state) {
		ArrayList<CameraInfo> stateCameras = new ArrayList<CameraInfo>();
		for(CameraInfo c: cameras) {
			if(0 == c.getState().compareToIgnoreCase(state))
				stateCameras.add(c);
		}
		
		Collections.sort(stateCameras, new Comparator<CameraInfo>()
		{
			@Override
			public int compare(CameraInfo c1, CameraInfo c2)
			{
				return c1.getState().compareToIgnoreCase(c2.getState());
			}
		});
		return stateCameras;
	}
	
	public ArrayList<Object> getStates() {
		return new ArrayList<Object>(states);
	}
	
	public ArrayList<CameraInfo> getCountyCameras(String county, String state) {
		ArrayList<CameraInfo> countyCameras = new ArrayList<CameraInfo>();
		for(CameraInfo c: cameras) {			
			if(0 == c.getCounty().compareToIgnoreCase(county)
					&& (null == state || state.length() == 0 || 0 == c.getState().compareToIgnoreCase(state)))
					{
				countyCameras.add(c);
			}
		}
		
		Collections.sort(countyCameras, new Comparator<CameraInfo>() {
			@Override
			public int compare(CameraInfo c1, CameraInfo c2)
			{
				return c1.getCounty().compareToIgnoreCase(c2.getCounty());
			}
		});
		return countyCameras;
	}
	
	public ArrayList<Object> getCounties() {
		return new ArrayList<Object>(counties);
	}
	
	public ArrayList<CameraInfo> getZipCameras(String zip) {
		ArrayList<CameraInfo> zipCameras = new ArrayList<CameraInfo>();
		for(CameraInfo c: cameras) {			
			if(0 == c.getZip().compareToIgnoreCase(zip))
				zipCameras.add(c);
		}
		
		Collections.sort(zipCameras, new Comparator<CameraInfo>()
		{
			@Override
			public int compare(CameraInfo c1, CameraInfo c2)
			{
				return c1.getZip().compareToIgnoreCase(c2.getZip());
			}
		});
		return zipCameras;
	}

	public ArrayList<Object> getZips() {
		return new ArrayList<Object>(zips);
	}

	/**
	 * Results follow the order of ids in favlist; an id with no camera is skipped, only the first
	 * camera matching each id is taken, and a repeated id repeats that camera.
	 */
	public ArrayList<CameraInfo> getFavoriteCameras(FavoriteList favlist) {
		ArrayList<CameraInfo> favCameras = new ArrayList<CameraInfo>();
		for(String cctvid: favlist) {			
			for(CameraInfo c: cameras) {			
				if(0 == c.getCctvid().compareToIgnoreCase(cctvid)) {
					favCameras.add(c);
					break;
				}
			}
		}
		return favCameras;
	}
	
	/**
	 * One summary per list; the size passed is the number of stored ids, not the number of cameras
	 * that match them.
	 */
	public ArrayList<Object> getFavorites(ArrayList<FavoriteList> favlist) {
		ArrayList<Object> favs = new ArrayList<Object>();
		for(FavoriteList f: favlist) {			
			favs.add(new FavoriteInfo(f.name, f.size(), f.id, f.getPredefined()));
		}
		return favs;
	}
	
	/**
	 * The latest text node is kept in cs and assigned to the current event when a field's end tag
	 * is seen; the end tag of event then filters that event by date and files it by class. An
	 * exception stops parsing, yet the events collected so far still replace the old lists.
	 */
	public void parseEvents(XmlPullParser xpp) {
		
		ArrayList<EventInfo> newEventsConstruction = new ArrayList<EventInfo>();
		ArrayList<EventInfo> newEventsSpecial = new ArrayList<EventInfo>();
		ArrayList<EventInfo> newEventsIncident = new ArrayList<EventInfo>();
		
		EventInfo ci = null;
		String cs = "";
		
		try {
			xpp.next();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (XmlPullParser.START_TAG == eventType) {
					String localName = xpp.getName();
					if (localName.equals("event")) {
						ci = new EventInfo();
					}
				} else if (XmlPullParser.TEXT == eventType) {
					cs = xpp.getText();
				} else if (XmlPullParser.END_TAG == eventType) {
					String localName = xpp.getName();
					if (localName.equals("event")) {
						// Dates are tried first with a time and AM/PM, then as date only, which
						// parses to the start of that day; so a date-only end date drops the event
						// once that day begins. A value that parses with neither format keeps the
						// event, and "NULL" means no limit.
						SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
						SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
						boolean bAdd = true;
						Date currentDate = new Date();
						
						// skip events that have not started yet
						if(!ci.startDate.equalsIgnoreCase("NULL")) {
							try {
								final Date startDate = sdf1.parse(ci.startDate);
								if(startDate.after(currentDate)) {
									bAdd = false;
								}
							} catch(Exception e1) {
								try {
									final Date startDate = sdf2.parse(ci.startDate);
									if(startDate.after(currentDate)) {
										bAdd = false;
									}
								}catch(Exception e2) {
								}
							}
						}
						// skip events that have already ended
						if(bAdd && !ci.endDate.equalsIgnoreCase("NULL")) {
							try {
								final Date endDate = sdf1.parse(ci.endDate);
								if(endDate.before(currentDate)) {
									bAdd = false;
								}
							} catch(Exception e1) {
								try {
									final Date endDate = sdf2.parse(ci.endDate);
									if(endDate.before(currentDate)) {
										bAdd = false;
									}
								} catch(Exception e2) {
								}
							}
						}
						
						// Classes are matched ignoring case; any class not listed falls back to
						// the incident list, so no kept event is lost.
						if(bAdd) {
							if(ci.eventClass.equalsIgnoreCase("incident")
									|| ci.eventClass.equalsIgnoreCase("transit incident")) {
								newEventsIncident.add(ci);
							} else if(ci.eventClass.equalsIgnoreCase("active construction") 
									|| ci.eventClass.equalsIgnoreCase("transit active construction")
									|| ci.eventClass.equalsIgnoreCase("construction")) {
								newEventsConstruction.add(ci);
							} else if(ci.eventClass.equalsIgnoreCase("special event") 
									|| ci.eventClass.equalsIgnoreCase("active highway special event")
									|| ci.eventClass.equalsIgnoreCase("active special event")
									|| ci.eventClass.equalsIgnoreCase("transit special event")
									|| ci.eventClass.equalsIgnoreCase("transit active special event")) {
								newEventsSpecial.add(ci);
							} else {
								newEventsIncident.add(ci);
							}
						}
					} else if(localName.equals("EVENT_STATE")) {
						ci.eventState = cs;
					} else if(localName.equals("EVENT_CLASS")) {
						ci.eventClass = cs;
					} else if(localName.equals("EVENT_TYPE")) {
						ci.eventType = cs;
					} else if(localName.equals("FACILITY_NAME")) {
						ci.facilityName = cs;
					} else if(localName.equals("DIRECTION")) {
						ci.direction = cs;
					} else if(localName.equals("ARTICLE_CODE")) {
						ci.articleCode = cs;
					} else if(localName.equals("FROM_LOC_POINT")) {
						ci.fromLocPoint = cs;
					} else if(localName.equals("TO_LOC_POINT")) {
						ci.toLocPoint = cs;
					} else if(localName.equals("CREATE_TIME")) {
						ci.createTime = cs;
					} else if(localName.equals("LAST_UPDATE")) {
						ci.lastUpdate = cs;
					} else if(localName.equals("EVENT_DESCRIPTION")) {
						ci.eventDescription = cs;
					} else if(localName.equals("LAT")) {
						ci.lat = cs;
					} else if(localName.equals("LON")) {
						ci.lon = cs;
					} else if(localName.equals("START_DATE")) {
						ci.startDate = cs;
					} else if(localName.equals("END_DATE")) {
						ci.endDate = cs;
					}
				}
				eventType = xpp.next();

			}

		} catch (Exception e) {
		}
		
		setEvents(newEventsIncident, newEventsConstruction, newEventsSpecial);
	}
	
	/**
	 * Synchronized on this instance together with the getters, so all three references are swapped
	 * under one lock and the new lists are visible to other threads.
	 */
	public synchronized void setEvents(ArrayList<EventInfo> eventsIncident, ArrayList<EventInfo> eventsConstruction, ArrayList<EventInfo> eventsSpecial) {
		
		this.eventsIncident = eventsIncident;
		this.eventsConstruction = eventsConstruction;
		this.eventsSpecial = eventsSpecial;
	}	
	
	
	public synchronized ArrayList<EventInfo> getEventsIncident() {
		return eventsIncident;
	}
	
	public synchronized ArrayList<EventInfo> getEventsConstruction() {
		return eventsConstruction;
	}
	
	public synchronized ArrayList<EventInfo> getEventsSpecial() {
		return eventsSpecial;
	}

	/**
	 * Any type other than the incident and construction constants returns the special-event list.
	 */
	public synchronized ArrayList<EventInfo> getEvents(int type) {
		ArrayList<EventInfo> events = null;
		switch(type) {
			case EventsOverlay.EVENT_TYPE_INCIDENT:
				events = getEventsIncident();
				break;
			case EventsOverlay.EVENT_TYPE_CONSTRUCTION:
				events = getEventsConstruction();
				break;
			default:
				events = getEventsSpecial();
				break;
		}
		return events;
	}

}
