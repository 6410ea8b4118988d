/*
 * Fills a grid with one cell per car from a list handed in through setItems, binding each cell's
 * photo, favourite toggle, two badges, title, price and year/mileage line. getView inflates a cell
 * only when no recycled view is offered and caches its child views in a Holder stored as the
 * view's tag, so recycled cells reuse those lookups. Because cells are recycled, each bind sets
 * every child's state in both branches, and the favourite click listener is replaced on each bind
 * so it acts on the car currently shown. Images load asynchronously through Picasso into the
 * cell's main image view.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.fd10217.utils.TextUtil;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.List;

/**
 * Grid adapter displaying a list of cars.
 */
public class Item_X_FragmentGridViewAdapter extends BaseAdapter
{
    /**
     * Kept to build Picasso requests, look up colours and fill the price template during binding.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, and null until setItems runs; getCount and getItem read it
     * directly, so it must be set before the grid asks for its count.
     */
    private List<Car> cars = null;

    public Item_X_FragmentGridViewAdapter(Context c)
    {
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Car> items)
    {
        cars = items;
    }

    @Override
    public int getCount()
    {
        return cars.size();
    }

    @Override
    public Object getItem(int position)
    {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids only stay tied to a car while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Stays null and is returned as such when the list holds a null at this position.
        View view = null;

        final Car car = (Car) getItem(position);

        if(car != null)
        {
            view = convertView;
            Holder holder;

            // A null convertView means the grid has no cell to recycle, so a new one is inflated
            // and its Holder attached as the tag; otherwise the Holder attached earlier is read
            // back.
            if (view == null)
            {
                view = inflater.inflate(R.layout.item_x_item_fragment_layout, parent, false);

                holder = new Holder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder) view.getTag();
            }

                final ImageView item_x_item_fragment_relativelayout_imageview = holder.getItem_x_item_fragment_relativelayout_imageview();

                final ImageView item_x_item_fragment_favori_imageview = holder.getItem_x_item_fragment_favori_imageview();

                final ImageView item_x_item_fragment_coupcoeur_imageview = holder.getItem_x_item_fragment_coupcoeur_imageview();

                final ImageView item_x_item_fragment_new_imageview = holder.getItem_x_item_fragment_new_imageview();

                final TextView item_x_item_fragment_textview_1 = holder.getItem_x_item_fragment_textview_1();

                final TextView item_x_item_fragment_textview_2 = holder.getItem_x_item_fragment_textview_2();

                final TextView item_x_item_info_tx = holder.getItem_x_item_info_tx();

                // To load image
                // 1. The target image view (using the holder pattern).
                // 2. Calculate images positions.
                // 3. Transform the image into the target image view.
                if(car.getImage().isEmpty())
                {
                    // An empty image string loads the bundled placeholder instead of making a
                    // network request.
                    Picasso.with(context).load(R.drawable.no_image).fit().centerInside().into(item_x_item_fragment_relativelayout_imageview);
                }
                else
                {
                    // Every "medium/" segment is removed from the path, e.g.
                    // ".../medium/photo.jpg" becomes ".../photo.jpg"; if that load fails Picasso
                    // shows the no_image_icon drawable instead.
                    String imageUrl = car.getImage().replace("medium/", "");
                    Picasso.with(context).load(imageUrl).fit().centerInside().error(R.drawable.no_image_icon).into(item_x_item_fragment_relativelayout_imageview);
                }

                // Sets the star icon from the car's current flag, choosing between the two
                // drawables passed in.
                ContextUtil.checkFavoriCar(context,car,item_x_item_fragment_favori_imageview,R.drawable.is_favori_image,R.drawable.is_not_favori_image);
                // The listener is set anew on every bind, so a recycled cell never toggles the car
                // it showed before.
                item_x_item_fragment_favori_imageview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String isFavori = car.isFavori();
                        // Only "1" counts as favourite: "1" becomes "0", and any other value
                        // becomes "1".
                        String _isFavori = isFavori.equals("1") ? "0" : "1";
                        String message = "Ajouté aux favoris";

                        // The new flag is passed with the car's nid to the shared SmartCar
                        // instance before the in-memory car is changed.
                        SmartCar.getInstance().updateCar(car.getNid(), _isFavori);

                        // Updating the Car object itself keeps the icon right when this cell is
                        // rebound later from the same list.
                        car.setFavori(_isFavori);

                        ContextUtil.checkFavoriCar(v.getContext(),car,item_x_item_fragment_favori_imageview,R.drawable.is_favori_image,R.drawable.is_not_favori_image);

                        // The message is chosen from the value before toggling, so turning off a
                        // "1" reports removal.
                        if(isFavori.equals("1"))
                        {
                            message = "Retiré des favoris.";
                        }

                        Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });

                // Both visibility branches are needed because a recycled cell may still show its
                // previous car's badge; only the exact string "oui" shows it.
                if(car.getCoupCoeur().equals("oui"))
                {
                    item_x_item_fragment_coupcoeur_imageview.setVisibility(View.VISIBLE);
                }
                else
                {
                    item_x_item_fragment_coupcoeur_imageview.setVisibility(View.GONE);
                }

                // Same rule as the other badge: "oui" shows it, anything else hides it with GONE
                // so it takes no space.
                if (car.getNouveaute().equals("oui"))
                {
                    item_x_item_fragment_new_imageview.setVisibility(View.VISIBLE);
                }
                else
                {
                    item_x_item_fragment_new_imageview.setVisibility(View.GONE);
                }

                String marque_modele;
                // A null model leaves the title as the brand alone rather than appending a literal
                // "null".
                if(car.getModele() != null)
                {
                    marque_modele = car.getMarque()+ " " + car.getModele();
                }
                else
                {
                    marque_modele = car.getMarque();
                }

                item_x_item_fragment_textview_1.setText(marque_modele.toUpperCase());

                String prix = TextUtil.formatValue(car.getPrix());

                // All spaces are stripped from the formatted price before it is inserted into the
                // string-resource template.
                item_x_item_fragment_textview_2.setText(TextUtil.templateObject(context, R.string.item_x_item_fragment_textview_2_text, prix.replaceAll(" ", "")));

                SpannableStringBuilder info_str = new SpannableStringBuilder();
                info_str.append(car.getAnnee());
                info_str.append(" / ");
                // Set right after " / " is appended, so the last three characters are exactly that
                // separator; with a year of "2015" the span covers indices 4 to 7, before the
                // mileage text is added.
                info_str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_x_item_fragment_textview_2_text_color)), info_str.length() - 3, info_str.length(), 0);
                info_str.append(TextUtil.formatKilo(car.getKilometrage()));

                item_x_item_info_tx.setText(info_str);

                // The typeface is a static field on MainActivity shared by every cell.
                item_x_item_fragment_textview_1.setTypeface(MainActivity.base_font); // marque modele
                item_x_item_fragment_textview_2.setTypeface(MainActivity.base_font); // prix
                item_x_item_info_tx.setTypeface(MainActivity.base_font); // date + kilometrage
        }

        return view;
    }

    /**
     * Caches the seven child views found once per inflated cell so rebinding needs no further
     * findViewById calls.
     */
    private class Holder
    {
        private final ImageView item_x_item_fragment_relativelayout_imageview;
        private final ImageView item_x_item_fragment_favori_imageview;
        private final ImageView item_x_item_fragment_coupcoeur_imageview;
        private final ImageView item_x_item_fragment_new_imageview;
        private final TextView item_x_item_fragment_textview_1;
        private final TextView item_x_item_fragment_textview_2;
        private final TextView item_x_item_info_tx;

        public Holder(View v)
        {
            item_x_item_fragment_relativelayout_imageview = (ImageView) v.findViewById(R.id.item_x_item_fragment_relativelayout_imageview);
            item_x_item_fragment_coupcoeur_imageview = (ImageView) v.findViewById(R.id.item_x_item_fragment_coupcoeur_imageview);
            item_x_item_fragment_new_imageview  = (ImageView) v.findViewById(R.id.item_x_item_fragment_new_imageview);
            item_x_item_fragment_favori_imageview  = (ImageView) v.findViewById(R.id.item_x_item_fragment_favori_imageview);
            item_x_item_fragment_textview_1  = (TextView) v.findViewById(R.id.item_x_item_fragment_textview_1);
            item_x_item_fragment_textview_2  = (TextView) v.findViewById(R.id.item_x_item_fragment_textview_2);
            item_x_item_info_tx  = (TextView) v.findViewById(R.id.item_x_item_info_tx);
        }

        public TextView getItem_x_item_info_tx()
        {
            return item_x_item_info_tx;
        }

        public ImageView getItem_x_item_fragment_relativelayout_imageview()
        {
            return item_x_item_fragment_relativelayout_imageview;
        }

        public ImageView getItem_x_item_fragment_favori_imageview() { return item_x_item_fragment_favori_imageview; }

        public ImageView getItem_x_item_fragment_coupcoeur_imageview()
        {
            return item_x_item_fragment_coupcoeur_imageview;
        }

        public TextView getItem_x_item_fragment_textview_1()
        {
            return item_x_item_fragment_textview_1;
        }

        public TextView getItem_x_item_fragment_textview_2()
        {
            return item_x_item_fragment_textview_2;
        }

        public ImageView getItem_x_item_fragment_new_imageview()
        {
            return item_x_item_fragment_new_imageview;
        }
    }
}
