/*
 * Shows the scan history of one code category as a list of rows, each with a date, a readable
 * summary, a favourite star and a delete check box that appears only in edit mode. Rows come from
 * DatabaseManager.getCodesByType and are loaded again on every notifyDataSetChanged. Tapping the
 * star saves the item locally and then sends it through WsSetFavorite on a SetFavoriteTask.
 * removeCheckedItems runs a DeleteScansTask that marks checked items "off", reports them through
 * WsScansDelete and then leaves edit mode. Tapping a row hands the item to the hosting
 * HistoryItemsActivity.
 */
package com.garvofen.flashcode.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.MailTo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHHelper;
import com.google.zxing.client.result.CalendarParsedResult;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.HistoryItemsActivity;
import com.garvofen.flashcode.R;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.utils.ContactUtils;
import com.garvofen.flashcode.utils.EventUtils;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.ws.WsScansDelete;
import com.garvofen.flashcode.ws.WsSetFavorite;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryListItemAdapter extends BaseAdapter 
{
	private static final String TAG = HistoryListItemAdapter.class.getSimpleName();
	private final Activity activity;

    private final LayoutInflater inflater;
    private String[] items;
    private List<CodeItem> itemList;
    /**
     * Category code that is matched against the HistoryMenuListItemAdapter LIST_* constants; it
     * selects which rows getCodesByType returns.
     */
    private int category;

    /**
     * When true, getView shows each row's delete check box; setEditable sets it, and a finished
     * DeleteScansTask resets it to false.
     */
    private boolean editable = false;
    /**
     * The arguments of the most recent getView call, kept so updateList can bind that same row
     * again.
     */
    private int position;
    private View view;
    private ViewGroup viewGroup;
 
    /**
     * Lets the anonymous listeners in getView reach the adapter, since inside them this is the
     * listener.
     */
    private final HistoryListItemAdapter self = this;
	
    private DeleteScansTask deleteScansTask;
    /**
     * Non-null while a favourite request is in flight; the star handler skips the remote call
     * while it is set, and the task clears it when it ends or is cancelled.
     */
    private SetFavoriteTask setFavoriteTask;

    public HistoryListItemAdapter(Activity activity, int category) 
	{
    	
        this.activity = activity;
        this.category = category;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = activity.getResources().getStringArray(R.array.history_menu_items);

        // Loads the rows now so getCount is valid before the list first asks for it.
        setItemList();
	}
	
	/**
	 * DatabaseManager.init must run before getInstance. This is called from the constructor and
	 * again by every notifyDataSetChanged, before the list is notified.
	 */
	private void setItemList() 
	{
        DatabaseManager.init(activity);
        itemList = DatabaseManager.getInstance().getCodesByType(category);
	}

	@Override
	public int getCount() 
	{
		return itemList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Uses the code's stored id, so ids follow records rather than row positions.
		return itemList.get(position).getCodeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
    	// Stores the arguments for updateList; the view field is reassigned below when a row is
    	// inflated, so it ends up holding the row this call returns.
    	this.view = convertView;
    	this.viewGroup = parent;
        this.position = position;
        ViewHolder holder;
        // Without a recycled view, the row is inflated and its child views are cached in a
        // ViewHolder kept as the view's tag; a recycled view gets its holder back from that tag,
        // which avoids repeated findViewById lookups.
        if (view == null) 
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_history, null);
            holder = new ViewHolder();
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.star = (ImageView) view.findViewById(R.id.starImg);
            holder.linearLayoutTitle = (LinearLayout) view.findViewById(R.id.linearLayoutTitle);
            holder.linearLayoutArrow = (LinearLayout) view.findViewById(R.id.linearLayoutArrow);
            holder.linearLayoutDate = (LinearLayout) view.findViewById(R.id.linearLayoutDate);
            holder.linearLayoutDelete = (LinearLayout) view.findViewById(R.id.linearLayoutDelete);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.toDelete = (CheckBox) view.findViewById(R.id.isToDelete);
            view.setTag(holder);
        } 
        else 
            holder = (ViewHolder) view.getTag();

		final CodeItem item = itemList.get(this.position);

		if (this.editable)
        {
            holder.linearLayoutDelete.setVisibility(View.VISIBLE);
        } 
        else 
            holder.linearLayoutDelete.setVisibility(View.GONE);
		
		// getDate is taken as milliseconds since the epoch; with the kk pattern the hour runs from
		// 1 to 24, so a time of 00:15 shows as 24:15.
		Date date = new Date((long) item.getDate());
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd MMMM yyyy kk:mm", Locale.getDefault());
        holder.date.setText(sdf.format(date));
		// Default text: a row with no title, or with a title that still begins with the
		// in-progress marker, shows the in-progress label; the type branches below may replace it.
		if (item.getTitle() == null || item.getTitle().startsWith("Scan en cours"))
		{
			holder.content.setText("Scan en cours...");
		}
		else 
		{
			holder.content.setText(StringUtils.fromHtml(item.getTitle()).toString());
		}
		
		
		// display best content
		if (item.getType() == HistoryMenuListItemAdapter.LIST_PRODUCT)
		{
			holder.content.setText(StringUtils.fromHtml(item.getTitle()));
		}
		else if (item.getType() == HistoryMenuListItemAdapter.LIST_CONTACT)
		{
			// read vcard
			VCard vcard = Ezvcard.parse(item.getContent()).first();
            // Only the first card in the content is read; a missing card or a card with no name
            // falls back to the raw content.
            if (vcard != null)
            {
                String title = ContactUtils.getName(vcard);

                if (!TextUtils.isEmpty(title))
                {
                    item.setTitle(StringUtils.fromHtml(title).toString());
                    holder.content.setText(StringUtils.fromHtml(item.getTitle()));
                }
                else 
                {
                    holder.content.setText(StringUtils.fromHtml(item.getContent()));
                }
            }
            else
			    holder.content.setText(StringUtils.fromHtml(item.getContent()));
		}
		else if (item.getType() == HistoryMenuListItemAdapter.LIST_EVENT)
		{
			// EventUtils.parse may return null; only a non-empty summary becomes the title,
			// otherwise the raw content is shown.
			CalendarParsedResult parsedResult = EventUtils.parse(item.getContent());
			if (parsedResult != null && !TextUtils.isEmpty(parsedResult.getSummary()))
			{
				// keep summary as title
				item.setTitle(StringUtils.fromHtml(parsedResult.getSummary()).toString());
				holder.content.setText(StringUtils.fromHtml(item.getTitle()));
			}
			else 
			{
				holder.content.setText(StringUtils.fromHtml(item.getContent()));
			}
		}
		else if (item.getType() == HistoryMenuListItemAdapter.LIST_EMAIL)
		{
			String mailtoString = item.getContent();
			
			// normalize the scheme to lowercase
			if (!TextUtils.isEmpty(mailtoString))
			{
				// The leading scheme is rewritten whatever its case, such as "MAILTO:" or "Mailto:".
				// The isEmpty check keeps replaceFirst off a null string.
				mailtoString = mailtoString.replaceFirst("(?i)^mailto:", "mailto:");
			}
			
			MailTo mailTo = MailTo.isMailTo(mailtoString) ? MailTo.parse(mailtoString) : null;
			if (mailTo != null)
			{
				item.setTitle(StringUtils.fromHtml(mailTo.getTo()) + (mailTo.getBody() != null ? " / " + mailTo.getBody() : ""));
				holder.content.setText(StringUtils.fromHtml(item.getTitle()));
			}
			else 
			{
				holder.content.setText(StringUtils.fromHtml(item.getContent()));
			}
		}
		else if(!TextUtils.isEmpty(item.getContent()))
		{
			holder.content.setText(StringUtils.fromHtml(item.getContent()));
		}

		if (item.isFavourite()) 
		{
			// hightlight the star (yellow)
			holder.star.setImageDrawable(AHHelper.getTintDrawable(activity.getResources().getDrawable(R.drawable.star_filled), activity.getResources().getColor(R.color.colorMainYellow), true));
		}
		else
		{
			// empty star
			holder.star.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_empty));
		}
		
		// Listeners are attached again on every bind because a recycled row would otherwise act on
		// the item it was first bound to.
		holder.star.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (item.isFavourite())
				{
					item.isFavourite(false);
					((ImageView) v).setImageDrawable(activity.getResources().getDrawable(R.drawable.star_empty));

                    FAAnalytics.logCategoryHistoryDelFavorite();
                    GAAnalytics.trackDelFavoriteCategoryHistory();
				}
				else 
				{
					item.isFavourite(true);
					((ImageView) v).setImageDrawable(AHHelper.getTintDrawable(activity.getResources().getDrawable(R.drawable.star_filled), activity.getResources().getColor(R.color.colorMainYellow), true));

                    FAAnalytics.logCategoryHistoryAddFavorite();
                    GAAnalytics.trackAddFavoriteCategoryHistory();
				}
				// update code
				DatabaseManager.init(activity);
				// Saves the toggled flag locally first; notifyDataSetChanged then loads itemList
				// again from the database and redraws the list.
				DatabaseManager.getInstance().updateCode(item);
				self.notifyDataSetChanged();

				// send to webservices
				if (setFavoriteTask != null)
                    return;

                // The remote update runs only when no SetFavoriteTask is pending, so a toggle made
                // while one is in flight is saved locally but not sent.
                setFavoriteTask = new SetFavoriteTask(item);
				setFavoriteTask.execute();
			}
		});

		// The title, date and arrow areas share one handler that passes the item to the hosting
		// activity, so the adapter must be built with a HistoryItemsActivity or the cast fails on
		// tap.
		final View.OnClickListener openListener = new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (activity != null)
				{
					((HistoryItemsActivity)activity).handleCodeClick(item);
				}
			}
		};
		holder.linearLayoutTitle.setOnClickListener(openListener);
		holder.linearLayoutDate.setOnClickListener(openListener);
		holder.linearLayoutArrow.setOnClickListener(openListener);

		// checkbox click listener
		holder.toDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				item.selected = isChecked;	
			}
		});

		// The listener is replaced before setChecked, so on a recycled row the state change fires
		// the new listener for this item instead of writing into the item bound before.
		holder.toDelete.setChecked(item.selected);

        return view;
	}

    /**
     * Caches a row's child views; getView stores it as the row's tag.
     */
    class ViewHolder 
    {
        ImageView star;
        TextView content;
        TextView date;
        LinearLayout linearLayoutTitle;
        LinearLayout linearLayoutArrow;
        LinearLayout linearLayoutDate;
        LinearLayout linearLayoutDelete;
        CheckBox toDelete;
    }
    
    /**
     * Binds the row of the last getView call again, using the stored position, parent and the view
     * that call returned.
     */
    public void updateList()
	{
		getView(position, view, viewGroup);    		
    }
    
    /**
     * Loads and redraws the list so every row shows or hides its delete check box.
     */
    public void setEditable(boolean isEditable) 
    {
    	this.editable = isEditable;
    	notifyDataSetChanged();
	}

	/**
	 * Deletion runs on a background task; each call starts a new one.
	 */
	public void removeCheckedItems() 
	{
			deleteScansTask = new DeleteScansTask();
			deleteScansTask.execute();
	}
    
	@Override
	public void notifyDataSetChanged() 
	{
		// The rows are loaded before super is called, so getCount and getView see the new rows
		// when the list responds.
		setItemList();
		super.notifyDataSetChanged();
	}

    /**
     * Fetches a URL's body as text decoded as ISO-8859-1 and joins the lines without separators,
     * since readLine drops line endings: a body with the two lines a and b gives ab. Any exception
     * yields null. It blocks on network I/O, so it belongs off the main thread.
     */
    public String getOnline(String url) {
        String content = null;
        InputStream inputStream = null;

        try {
            URL website = new URL(url);
            URLConnection urlConnection = website.openConnection();
            inputStream = urlConnection.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            inputStream, "iso-8859-1"));

            StringBuilder builder = new StringBuilder();
            String chaine = "";

            while ((chaine = in.readLine()) != null) {
                builder.append(chaine);
            }

            inputStream.close();

            content = builder.toString();


        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return content;
    }

    /**
     * Maps a category to its icon; LIST_TEXT, LIST_LOCATION and any unknown value fall through to
     * the text icon.
     */
    private int getIcon(int category)
    {
        switch (category)
        {
            case HistoryMenuListItemAdapter.LIST_PRODUCT :
                return R.drawable.ic_product;
            case HistoryMenuListItemAdapter.LIST_PHONE_NUMBER :
                return R.drawable.ic_phone;
            case HistoryMenuListItemAdapter.LIST_LINK :
                return R.drawable.ic_link;
            case HistoryMenuListItemAdapter.LIST_EMAIL :
                return R.drawable.ic_email;
            case HistoryMenuListItemAdapter.LIST_EVENT:
                return R.drawable.ic_event;
            case HistoryMenuListItemAdapter.LIST_MESSAGE:
                return R.drawable.ic_message;
            case HistoryMenuListItemAdapter.LIST_CONTACT:
                return R.drawable.ic_contact;
            default:
                return R.drawable.ic_text;
        }
    }

    /**
     * Sends one item's favourite state to the server off the main thread; success or failure only
     * clears the adapter's pending-task field.
     */
    public class SetFavoriteTask extends AsyncTask<Void, Void, Boolean>
	{
		private CodeItem codeItem;
		private List<CodeWs> returnedCodeList;
		
		public SetFavoriteTask(CodeItem item) 
		{
			this.codeItem = item;
		}

        @Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				WsSetFavorite.getInstance().setFavorite(codeItem);
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure is logged and reported as false; the local database already holds
				// the new state saved by the star handler.
				Log.e(TAG, e.getMessage(), e);
                return false;
			}
        }

        @Override
		protected void onPostExecute(final Boolean success)
		{
			super.onPostExecute(success);
            // Clearing the field lets the next star tap start a new request.
            setFavoriteTask = null;
        }

        @Override
		protected void onCancelled()
		{
			super.onCancelled();
            setFavoriteTask = null;
		}
	}

	/**
	 * Deletes checked rows: each one is marked off and unsynced in the local database, then all of
	 * them are sent in one WsScansDelete call with the app's current location.
	 */
	public class DeleteScansTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				DatabaseManager.init(activity);
				List<CodeItem> remoteDeleteList = new ArrayList<CodeItem>();
				
				// Every row's selected flag is cleared, checked or not, so the next edit session
				// starts empty. The local updates happen before the remote call, so if the request
				// fails the rows stay off and unsynced locally.
				for (CodeItem item : itemList)
				{
					if (item.selected)
					{
						// set to off
						item.setStatus("off");
						item.setSynced(false);
						// update
						DatabaseManager.getInstance().updateCode(item);
						// to delete remotely
						remoteDeleteList.add(item);
					}
					
					// set unselected
					item.selected = false;
				}
				
				// No request is sent when nothing was checked.
				if (!remoteDeleteList.isEmpty())
				{
					WsScansDelete.getInstance().delete(remoteDeleteList, FlashCodeApp.getInstance().getCurrentLocation());
				}
				
				return true;
			}
			catch (Exception e)
			{
				// Errors are logged and still reported as true, so onPostExecute leaves edit mode
				// in every case.
				Log.e(TAG, "An error occured while deleting scan", e);
				e.printStackTrace();
				return true;
			}
		}
		@Override
        protected void onPostExecute(final Boolean success) 
		{
			super.onPostExecute(success);
            // Runs on the main thread: it leaves edit mode and loads the rows again, so rows
            // marked off are redrawn from the database.
            editable = false;
            notifyDataSetChanged();
            
		}
	}
}
