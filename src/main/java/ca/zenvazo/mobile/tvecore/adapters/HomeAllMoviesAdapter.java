/*
 * Adapter that lists genres, one genre_row per IdName, showing only the last word of each name and
 * reporting taps through an optional GenreClickListener. The genre list is kept as the caller's
 * own list, not a copy, so changes to it show only after the caller notifies the adapter.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.IdName;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;

public class HomeAllMoviesAdapter extends RecyclerView.Adapter<HomeAllMoviesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private GenreClickListener mClickListener;
    private ArrayList<IdName> mGenres;

    public HomeAllMoviesAdapter(Context context, ArrayList<IdName> genres) {
        this.mInflater = LayoutInflater.from(context);
        this.mGenres = genres;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.genre_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdName genre = mGenres.get(position);
        holder.genreText.setText(getGenreName(genre.getName()));
    }

    /**
     * Keeps the text after the last space: "Action Comedy" gives "Comedy", and a name with no
     * space is returned whole because lastIndexOf gives -1 and the substring starts at 0.
     */
    private String getGenreName(String genreAllMovies) {
        return genreAllMovies.substring(genreAllMovies.lastIndexOf(" ")+1);
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView genreText;

        ViewHolder(View itemView) {
            super(itemView);
            genreText = itemView.findViewById(R.id.genre_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects moves since binding; with no
            // listener set the click is ignored.
            if (mClickListener != null) mClickListener.onGenreClick(view, getAdapterPosition());
        }
    }

    public void setGenreClickListener(GenreClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface GenreClickListener {
        void onGenreClick(View view, int position);
    }
}
