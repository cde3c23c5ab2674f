/*
 * Lists symptoms and routes each row's click by symptom id. A negative id shows the left button
 * with a different arrow and colour and opens an activity list through TrackerActivitiesListener.
 * A zero or positive id opens a report through TrackerOpenReportListener, which reloads the
 * symptom with findSymptomById. TrackerActivitiesListener reads the items list directly, so it
 * must hold only Symptom objects.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TrackerAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-visible so the listeners can read it. The constructor keeps the caller's list by
     * reference, while setItems stores a copy.
     */
    ArrayList items;

    public TrackerAdapter(Context context, ArrayList items) {
        super(context, R.layout.adapter_item_tracker);

        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    Symptom findSymptomById(long symptomId) {
        Symptom symptom = null;
        Context context = getContext();
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            // Reads through the database bound to the application context and builds a Symptom
            // from the first matching row only. Returns null when there is no context, no cursor
            // or no row.
            Cursor cursor = Database.getInstance(appContext).queryWhere("symptoms_table", "symp_id==" + symptomId);
            if (cursor != null && cursor.moveToFirst())
                symptom = Symptom.fromCursor(cursor, false);
            // The cursor is closed whether or not a row was found.
            if (cursor != null)
                cursor.close();
        }
        return symptom;
    }

    public Symptom getSymptom(int position) {
        return (Symptom) items.get(position);
    }

    public void setItems(ArrayList array) {
        // Copying keeps the filtering below from removing entries in the caller's list; passing a
        // null array throws at this copy.
        items = new ArrayList<>(array);
        if (items != null) {
            // Removing through the iterator avoids ConcurrentModificationException; symptoms whose
            // upload action is 3 are left out.
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                Symptom item = (Symptom) i.next();
                if (item.getUploadAction() == 3)
                    i.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(Symptom symptom) {
        items.add(symptom);
        notifyDataSetChanged();
    }

    @Override
    public void add(Object symptom) {
        addItem((Symptom) symptom);
    }

    public int indexOfItem(Symptom symptom) {
        return items.indexOf(symptom);
    }

    public void removeItem(Symptom symptom) {
        items.remove(symptom);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSymptom(position);
    }

    @Override
    public int getPosition(Object symptom) {
        return indexOfItem((Symptom) symptom);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackerViewHolder holder;
        Symptom symptom = getSymptom(position);

        // A recycled row keeps its holder, and everything below is set again on every bind, so
        // nothing from the previous symptom remains.
        if (convertView == null) {
            holder = new TrackerViewHolder(TrackerAdapter.this);

            convertView = inflater.inflate(R.layout.adapter_item_tracker, parent, false);
            convertView.setTag(holder);

            holder.content = convertView.findViewById(R.id.content);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.leftButton = convertView.findViewById(R.id.left_button);
            holder.rightButton = (ImageView) convertView.findViewById(R.id.right_button);
        } else {
            holder = (TrackerViewHolder) convertView.getTag();
        }

        holder.title.setText(symptom.toString());

        // Example: id -1 gets the visible left button, the resources arrow and the fixed colour,
        // while id 0 counts as non-negative and gets the tracker styling.
        if (symptom.getSymptomId() < 0) {
            holder.leftButton.setVisibility(View.VISIBLE);
            holder.rightButton.setImageResource(R.drawable.arrow_resources);
            holder.title.setTextColor(Color.parseColor("#7C9B02"));
        } else {
            holder.leftButton.setVisibility(View.GONE);
            holder.rightButton.setImageResource(R.drawable.arrow_ptracker);
            holder.title.setTextColor(getContext().getResources().getColorStateList(R.color.ptracker_text_color_selector));
        }

        // A new listener is attached on each bind, so a recycled row does not keep the previous
        // symptom.
        if (symptom.getSymptomId() >= 0)
            holder.content.setOnClickListener(new TrackerOpenReportListener(TrackerAdapter.this, symptom));
        else
            holder.content.setOnClickListener(new TrackerActivitiesListener(TrackerAdapter.this, symptom));

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public void remove(Object symptom) {
        removeItem((Symptom) symptom);
    }

}
