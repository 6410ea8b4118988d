/*
 * Builds one featured-car page from a Car passed in the fragment arguments. newInstance packs the
 * car into a Bundle, and onCreateView reads it back to fill the image, price, title, year,
 * mileage, category and new-item badge. That same arguments Bundle, with a title string added,
 * becomes the payload sent to MainActivity.selectSubFragment when the link text is tapped.
 * info_layout is assigned only when onCreateView runs with a non-null car, so getInfo_layout
 * returns null before that.
 */
package fr.belradex.apps.android.fd10217.fragment.subfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.smartcar_lib.object.Car;

public class Coup_coeur_fragment extends Fragment {

    private Car car;
    private RelativeLayout info_layout;

    public RelativeLayout getInfo_layout() {
        return info_layout;
    }

    /**
     * The car goes under the "car" key, and Fragment.instantiate attaches the Bundle as arguments,
     * so the framework restores it when it re-creates the fragment.
     */
    public static Coup_coeur_fragment newInstance(Context context, Car car) {
        final Bundle args = new Bundle();
        args.putParcelable("car",car);
        return (Coup_coeur_fragment) Fragment.instantiate(context, Coup_coeur_fragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_viewpager_item_layout, container, false);

        final ImageView imgView = (ImageView) rootView.findViewById(R.id.vp_imageview);

        final Bundle bundle = getArguments();

        final Car car = bundle.getParcelable("car");

        // With no car, the inflated layout is returned exactly as declared, and info_layout is
        // left unset.
        if (car != null) {



            info_layout = (RelativeLayout) rootView.findViewById(R.id.info_layout);

            // Swaps every "medium" substring for "large" to request the bigger image variant. An
            // empty URL skips Picasso, which throws on an empty path.
            String url = car.getImage().replace("medium", "large");
            Log.i("TAGCC", "onCreateView: " + url);
            if(!url.isEmpty())
                Picasso.with(getContext()).load(url).fit().centerCrop().into(imgView);

            TextView price = (TextView) rootView.findViewById(R.id.vp_price_tx);
            StringBuilder price_str = new StringBuilder();
            price_str.append(car.getPrix());

            //Ajout du separateur de milliers
            int priceLength = price_str.length();
            // Inserts spaces from the right end down in steps of 3, so earlier inserts never shift
            // the later, lower positions. For example, "12500" gets a space at 5 and then at 2,
            // giving "12 500 ", which becomes "12 500 €" after the append.
            for(int index = priceLength; index > 0; index = index - 3){
                price_str.insert(index, " ");
            }

            price_str.append("€");
            price.setText(price_str);

            TextView title = (TextView) rootView.findViewById(R.id.vp_titlecar_tx);
            title.setText(car.getTitle().toUpperCase());

            TextView year = (TextView) rootView.findViewById(R.id.home_vp_year_tx);
            SpannableStringBuilder year_str = new SpannableStringBuilder("Année : " + car.getAnnee());

            // Colours from offset 5, just past the five letters of "Année", to the end, so only
            // the label word keeps the default colour.
            year_str.setSpan
                    (
                            new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.home_vp_title_color)),
                            5, //start
                            year_str.length(), //end
                            0
                    );

            year.setText(year_str);

            TextView kilometrage = (TextView) rootView.findViewById(R.id.vp_kilometrage_tx);
            StringBuilder kilometre_str = new StringBuilder();
            kilometre_str.append(car.getKilometrage());

            //Ajout du separateur de milliers
            int kilometreLength = kilometre_str.length();
            // Uses the same right-to-left grouping as the price: "85000" becomes "85 000 " before
            // "km" is added.
            for(int index = kilometreLength; index > 0; index = index - 3){
                kilometre_str.insert(index, " ");
            }

            kilometre_str.append("km");
            kilometrage.setText(kilometre_str);

            TextView categorie = (TextView) rootView.findViewById(R.id.home_vp_categorie_tx);
            Log.d("hhhhhhhhhh",(car.getTermid().matches(Car.Type.OCCASION.toString()))+"");
            // A term id matching Car.Type.OCCASION is shown as used; any other value is shown as new.
            categorie.setText(car.getTermid().matches(Car.Type.OCCASION.toString()) ? "OCCASION" : "NEUF");

            // This writes into the fragment's own arguments Bundle, which still holds "car", and
            // that Bundle is what the link hands to the activity.
            bundle.putString("title_cc", getString(R.string.navigation_item_4_fragment_text));

            TextView link = (TextView) rootView.findViewById(R.id.home_vp_link_tx);
            //Mise en place du lien
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).selectSubFragment(getContext(), bundle);
                }
            });

            ImageView new_img = (ImageView) rootView.findViewById(R.id.icone_new_img);

            // Only the exact value "oui" shows the badge; any other value removes it from the
            // layout with GONE.
            if(car.getNouveaute().equals("oui")) {
                new_img.setVisibility(View.VISIBLE);
            }else{
                new_img.setVisibility(View.GONE);
            }

        }

        return rootView;
    }
}
