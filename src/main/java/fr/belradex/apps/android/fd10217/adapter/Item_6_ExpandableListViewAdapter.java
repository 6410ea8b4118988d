/*
 * Drives an expandable list in which each Parent_Item shows an icon and a title from resource ids.
 * Each parent holds at most one Child_Item, so every group has zero or one child. The child's
 * subclass picks its layout: Child_0 shows phone, address and email, Child_1 shows hours, and
 * Child_2 shows a map fragment. Once that map is ready, and if a location permission is granted,
 * it turns on the device location and asks ContextUtil to draw a marker for the child's address.
 * The map child view is kept in map_layout across calls, and clearMap removes the map fragment
 * from the given FragmentManager and drops that view.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.typeface.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Item_6_ExpandableListViewAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {
    //
    // ATTRIBUTES
    //

    private final LayoutInflater inflater;
    /**
     * Wrapped with Collections.synchronizedList so each single add or get is atomic, and group
     * positions index straight into it.
     */
    private List<Parent_Item> parent_items = null;
    /**
     * The one inflated map child layout, reused for every Child_2 row until clearMap sets it back
     * to null.
     */
    private View map_layout = null;

    //
    // CONSTRUCTORS
    //

    public Item_6_ExpandableListViewAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.parent_items = Collections.synchronizedList(new LinkedList<Parent_Item>());
    }

    //
    // FRAGMENT_CONTAINER. METHODS
    //

    public void clearMap(FragmentManager fragmentManager) {
        // Found by the fixed id from the map layout, in whichever manager the caller passes in.
        SupportMapFragment child_2_fragment = (SupportMapFragment) fragmentManager
                .findFragmentById(R.id.item_6_item_child_2_fragment);

        if (child_2_fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(child_2_fragment);
            // The removal is queued rather than done at once, and commit throws if the activity
            // has already saved its state.
            fragmentTransaction.commit();
        }
        // Cleared even when no fragment was found, so the next map child inflates a fresh layout.
        map_layout = null;
    }

    //
    // ADAPTER.EXPANDABLE_ITEMS. METHODS
    //

    public void addParent_item(Parent_Item parent_item, int group_position) {
        // Inserts at group_position and shifts later groups down. The position must be from 0 up
        // to the current size, or the list throws.
        this.parent_items.add(group_position, parent_item);
        notifyDataSetChanged();
    }

    public void addParent_item(Parent_Item parent_item) {
        this.parent_items.add(parent_item);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.parent_items.size();
    }

    @Override
    public int getChildrenCount(int group_position) {
        // Gives 1 or 0. For example, a Parent_Item never given setChild_item reports 0, so its
        // group expands to nothing.
        return this.parent_items.get(group_position).isChildItemExist();
    }

    @Override
    public Object getGroup(int group_position) {
        return this.parent_items.get(group_position);
    }

    @Override
    public Object getChild(int group_position, int child_position) {
        // child_position is ignored because a group has at most one child.
        return this.parent_items.get(group_position).getChild_item();
    }

    @Override
    public long getGroupId(int group_position) {
        // Parent_Item does not override hashCode, so the id follows the instance rather than its
        // fields or position.
        return this.parent_items.get(group_position).hashCode();
    }

    @Override
    public long getChildId(int group_position, int child_position) {
        // Mixes the adapter's own hash code with both positions. For example, group 3, child 0
        // gives hashCode() plus 6.
        return hashCode() + child_position + group_position * 2;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list keep expanded groups across data changes: a group's id is its
        // item's identity, whatever its position.
        return true;
    }

    @Override
    public View getGroupView(int group_position, boolean isExpanded, View convertView, ViewGroup parent) {
        View layout = null;
        GroupHolder holder = null;
        Parent_Item item = (Parent_Item) this.getGroup(group_position);

        if (item != null) {
            layout = convertView;

            // Every group uses one layout, so a recycled view always carries a GroupHolder.
            if (layout == null) {
                layout = this.inflater.inflate(R.layout.item_6_item_parent_fragment_layout, parent, false);
                holder = new GroupHolder(layout);
                layout.setTag(holder);
            } else {
                holder = (GroupHolder) layout.getTag();
            }

            ImageView item_6_item_parent_imageview = holder.getItem_6_item_parent_imageview();
            TextView item_6_item_parent_textview = holder.getItem_6_item_parent_textview();

            // Both values are resource ids, so setText resolves the title from string resources.
            item_6_item_parent_imageview.setImageResource(item.getImage_id());
            item_6_item_parent_textview.setText(item.getText_id());
        }

        return layout;
    }

    @Override
    public View getChildView(
            int group_position,
            int child_position,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {

        View layout = null;
        // Always the group's single child, whatever child_position is asked for.
        final Child_Item item = (Child_Item) getChild(group_position, child_position);

        if (item != null) {
            layout = convertView;

            // Child views are inflated fresh every time and convertView is dropped, because the
            // three child layouts differ; the map child's layout is the exception, see below.
            if (item instanceof Child_0) {
                layout = inflater.inflate(R.layout.item_6_item_child_0_fragment_layout, parent, false);

                ChildHolder_0 holder_child_0 = new ChildHolder_0(layout);

                TextView item_6_item_child_0_textview_1 = holder_child_0.getItem_6_item_child_0_textview_1();
                TextView item_6_item_child_0_textview_2 = holder_child_0.getItem_6_item_child_0_textview_2();
                TextView item_6_item_child_0_textview_3 = holder_child_0.getItem_6_item_child_0_textview_3();
                Child_0 child_0 = (Child_0) item;

                item_6_item_child_0_textview_1.setText(child_0.getPhone());
                item_6_item_child_0_textview_2.setText(child_0.getAddress());
                item_6_item_child_0_textview_3.setText(child_0.getEmail());

            } else if (item instanceof Child_1) {
                layout = inflater.inflate(R.layout.item_6_item_child_1_fragment_layout, parent, false);

                ChildHolder_1 holder_child_1 = new ChildHolder_1(layout);

                TextView item_6_item_child_1_textview = holder_child_1.getItem_6_item_child_1_textview();
                Child_1 child_1 = (Child_1) item;

                // The hours string is shown as given, with no formatting here.
                item_6_item_child_1_textview.setText(child_1.getHours());
            } else if (item instanceof Child_2) {
                // This layout holds a map fragment by a fixed id, which cannot be inflated twice:
                // it is inflated once and reused, so only one such child can be shown at a time;
                // clearMap removes it.
                if (map_layout == null) {
                    map_layout = inflater.inflate(R.layout.item_6_item_child_2_fragment_layout, parent, false);
                }
                layout = map_layout;

                // A new holder is built on each call, so the fragment lookup is repeated every
                // time this row is bound.
                ChildHolder_2 holder_child_2 = new ChildHolder_2(layout);
                // Kept final so the map callback can still use it after getChildView returns.
                final Context context = layout.getContext();
                SupportMapFragment fragment = holder_child_2.getItem_6_item_child_2_fragment();
                final Child_2 child_2 = (Child_2) item;

                // Each bind asks for another ready callback, so the setup below runs once per
                // bind.
                fragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Check permissions
                        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // This call needs one of the checked location permissions at run time.
                            googleMap.setMyLocationEnabled(true);

                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                            try {
                                // Draw marker at the address
                                ContextUtil.drawMarker(context, googleMap, child_2.getTitle(), child_2.getAddress());

                            } catch (IOException e) {

                            }
                        }
                    }
                });
            }
        }

        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //
    // INNER CLASSES
    //

    public static class Parent_Item {
        /**
         * Null means the group has no children, and a non-null value is its only child.
         */
        private Child_Item child_item = null;
        private final int image_id;
        private final int text_id;

        public Parent_Item(int image_id, int text_id) {
            this.image_id = image_id;
            this.text_id = text_id;
        }

        /**
         * Returns the child count that getChildrenCount reports: 1 when a child is set, else 0.
         */
        public int isChildItemExist() {
            return child_item != null ? 1 : 0;
        }

        public Child_Item getChild_item() {
            return child_item;
        }

        public void setChild_item(Child_Item child_item) {
            this.child_item = child_item;
        }

        public int getImage_id() {
            return image_id;
        }

        public int getText_id() {
            return text_id;
        }
    }

    public static class Child_Item {
        /**
         * Readable through getParentPosition, though the adapter itself finds a child through its
         * group, not through this value.
         */
        protected int parent_position = 0;

        public Child_Item(int parent_position) {
            this.parent_position = parent_position;
        }

        public int getParentPosition() {
            return parent_position;
        }
    }

    public static class Child_2 extends Child_Item {
        //
        // ATTRIBUTES
        //

        private final String title;
        /**
         * Passed unchanged, with the title, to ContextUtil.drawMarker to place the map marker.
         */
        private final String address;

        //
        // CONSTRUCTORS
        //

        public Child_2(int parent_position, String title, String address) {
            super(parent_position);
            this.title = title;
            this.address = address;
        }

        //
        // METHODS
        //

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class Child_1 extends Child_Item {
        //
        // ATTRIBUTES
        //

        private final String hours;

        //
        // CONSTRUCTORS
        //

        public Child_1(int parent_position, String hours) {
            super(parent_position);
            this.hours = hours;
        }

        //
        // METHODS
        //

        public String getHours() {
            return hours;
        }
    }

    public static class Child_0 extends Child_Item {
        //
        // ATTRIBUTES
        //

        private final String phone;
        /**
         * Shown in the second of the three text views, between phone and email.
         */
        private final String address;
        private final String email;

        //
        // CONSTRUCTORS
        //

        public Child_0(
                int parent_position,
                String phone,
                String address,
                String email) {

            super(parent_position);
            this.phone = phone;
            this.address = address;
            this.email = email;
        }

        //
        // METHODS
        //

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }
    }

    private static class GroupHolder {
        /**
         * Both are found once per inflated group view and reused when that view is recycled.
         */
        private final ImageView item_6_item_parent_imageview;
        private final TextView item_6_item_parent_textview;

        public GroupHolder(View layout) {
            this.item_6_item_parent_imageview = (ImageView) layout.findViewById(R.id.item_6_item_parent_imageview);
            this.item_6_item_parent_textview = (TextView) layout.findViewById(R.id.item_6_item_parent_textview);
        }

        public ImageView getItem_6_item_parent_imageview() {
            return item_6_item_parent_imageview;
        }

        public TextView getItem_6_item_parent_textview() {
            return item_6_item_parent_textview;
        }
    }

    private static class ChildHolder_0 {
        /**
         * getChildView fills these with phone, address and email, in that order.
         */
        private final TextView item_6_item_child_0_textview_1;
        private final TextView item_6_item_child_0_textview_2;
        private final TextView item_6_item_child_0_textview_3;

        public ChildHolder_0(View layout) {
            this.item_6_item_child_0_textview_1 = (TextView) layout.findViewById(R.id.item_6_item_child_0_textview_1);
            this.item_6_item_child_0_textview_2 = (TextView) layout.findViewById(R.id.item_6_item_child_0_textview_2);
            this.item_6_item_child_0_textview_3 = (TextView) layout.findViewById(R.id.item_6_item_child_0_textview_3);
        }

        public TextView getItem_6_item_child_0_textview_1() {
            return item_6_item_child_0_textview_1;
        }

        public TextView getItem_6_item_child_0_textview_2() {
            return item_6_item_child_0_textview_2;
        }

        public TextView getItem_6_item_child_0_textview_3() {
            return item_6_item_child_0_textview_3;
        }
    }

    private static class ChildHolder_1 {
        private final TextView item_6_item_child_1_textview;

        public ChildHolder_1(View layout) {
            this.item_6_item_child_1_textview = (TextView) layout.findViewById(R.id.item_6_item_child_1_textview);
        }

        public TextView getItem_6_item_child_1_textview() {
            return item_6_item_child_1_textview;
        }
    }

    private static class ChildHolder_2 {
        /**
         * Null when the activity's fragment manager has no fragment registered under that id.
         */
        private final SupportMapFragment item_6_item_child_2_fragment;

        public ChildHolder_2(View layout) {
            final Context context = layout.getContext();

            // The layout's context must be an AppCompatActivity, since any other context type
            // makes this cast throw.
            this.item_6_item_child_2_fragment =
                    (SupportMapFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.item_6_item_child_2_fragment);
        }

        public SupportMapFragment getItem_6_item_child_2_fragment() {
            return item_6_item_child_2_fragment;
        }
    }

}
