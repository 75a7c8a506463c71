package com.drarebex.tstclib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Filter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Narrows allCameras by whitespace-separated search terms and announces each published result set
 * with a local broadcast of bcastString, so listeners can read it back through getResults().
 */
public class SearchListFilter extends Filter {

	public static final int FILTER_FAV=1;
	public static final int FILTER_GRID=2;
	public static final int FILTER_CITY=3;
	private String bcastString;
	private int type;
	private ArrayList<CameraInfo> allCameras;
	private Context context;
	
	// tmp vars for filtering
	private boolean matchall=true;
	private ArrayList<CameraInfo> results=null;
	
	public SearchListFilter(Context context,int type,String bcastString,ArrayList<CameraInfo> allCameras,ArrayList<CameraInfo> filterCameras) {
		this.context=context;
		this.allCameras=allCameras;
		this.type=type;
		this.bcastString=bcastString;
	}
	
	public ArrayList<CameraInfo> getResults() {
		return results;
	}
	
	// whether to AND filter terms (matchall==true) or OR them
	public void setMatchAll(boolean matchall) {
		this.matchall=matchall;
	}
	
	// this filter matches on name, county, us city, state and zip
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Both the constraint and the searched fields are lowercased, so matching ignores case;
		// for example "Main St" is searched as the terms "main" and "st".
		String filter = constraint.toString().toLowerCase();
        FilterResults result = new FilterResults();
        
        if(filter == null || filter.length() <= 0) {
   			synchronized (this) {
   				// An empty constraint yields a new list holding every camera, never allCameras
   				// itself.
   				ArrayList<CameraInfo> f=new ArrayList<CameraInfo>();
   				for (CameraInfo ci: allCameras) {
   					f.add(ci);
   				}
                result.values = f;
                result.count = allCameras.size();
            }
        } else {
        	// split into separate filter terms by whitespace
        	String[] words = filter.trim().split("\\s+");
        	
				ArrayList<CameraInfo> filt = new ArrayList<CameraInfo>();
				if(matchall) {
					for (int i = 0; i < allCameras.size(); i++) {
	    				CameraInfo m = allCameras.get(i);
	    				// for city search, we match on cam name; for fav and grid searches, we match on name, county, us city, state, and zip
	    				String stringToMatch;
	    				if (type==SearchListFilter.FILTER_CITY) {
	    					stringToMatch=m.getName().toLowerCase();
	    				} else {
	    					// Fields are joined with single spaces, and a term never contains
	    					// whitespace, so no single term can match across two fields.
	    					stringToMatch=m.getName().toLowerCase() + " " + 
			    				m.getCounty().toLowerCase() + " " +
			    				m.getState().toLowerCase() + " " +
			    				m.getUSCity().toLowerCase() + " " +
			    				m.getZip().toLowerCase();
	    				}
		        		// if we're matching all, then every word in the filter must be found somewhere in the concat search string
		        		boolean match=true;
		                for (int j = 0; j < words.length; j++) {
		                	// do a regex search by enclosing the literal term in regex wildcards .* and check result
		                	String regexp=".*"+Pattern.quote(words[j])+".*";
			                if(!stringToMatch.matches(regexp)) {
			                	match=false;
			                	break;
			                }
		                }
		                if(match) {
		                	filt.add(m);
		                }                		
	    			}
				} else {
					// if we're matching any, then any one or more words in the filter must be found in the search string
			    	
			    	// create a regexp with one-or-more matches separated by |, which in regexp means this OR that
			    	String regexp="(";
			    	for (int i=0; i<words.length; i++) {
			    		// For terms "a" and "b" this builds "(.*\Qa\E.*|.*\Qb\E.*)".
			    		regexp+=".*"+Pattern.quote(words[i])+".*";
			    		if (i<words.length-1)
				    		regexp+="|";
			    	}
			    	regexp+=")";
			    	
			    	for (int i = 0; i < allCameras.size(); i++) {
	    				CameraInfo m = allCameras.get(i);
	    				// for city search, we match on cam name; for fav and grid searches, we match on name, county, us city, state, and zip
	    				String stringToMatch;
	    				if (type==SearchListFilter.FILTER_CITY) {
	    					stringToMatch=m.getName().toLowerCase();
	    				} else {
	    					stringToMatch=m.getName().toLowerCase() + " " + 
			    				m.getCounty().toLowerCase() + " " +
			    				m.getState().toLowerCase() + " " +
			    				m.getUSCity().toLowerCase() + " " +
			    				m.getZip().toLowerCase();
	    				}
	    				// check regex
	    				if (stringToMatch.matches(regexp)) {
							filt.add(m);
	    				}
	    			}
				}
				
                result.count = filt.size();
                result.values = filt;
        }
        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    	this.results = (ArrayList<CameraInfo>) results.values;
        
		// notify listeners synchronously that the results have changed
    	Intent intent = new Intent(bcastString);
    	// results is assigned above before this synchronous broadcast, so receivers calling
    	// getResults() see this run's list.
    	LocalBroadcastManager.getInstance(Util.theApp).sendBroadcastSync(intent);

        // Only a non-empty search can show the message, because an empty one lists every camera.
        if (constraint.length()>0 && results.count==0) {
        	// search term had no results
        	Toast toast=Toast.makeText(context, R.string.search_nothing, Toast.LENGTH_SHORT);
        	toast.show();
        }
	}
}
