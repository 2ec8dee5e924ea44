package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import java.util.ArrayList;

/**
 * Horizontal list of movie posters; clicks are reported through an optional listener.
 */
public class HomeGenreMoviesAdapter extends RecyclerView.Adapter<HomeGenreMoviesAdapter.ViewHolder> {

    private ArrayList<Content> mMovies;
    private LayoutInflater mInflater;
    private MovieClickListener mMovieClickListener;

    // data is passed into the constructor
    public HomeGenreMoviesAdapter(Context context, ArrayList<Content> movies) {
        this.mInflater = LayoutInflater.from(context);
        // The list is held by reference, so changes the caller makes to it appear here only after
        // the adapter is notified.
        this.mMovies = movies;
    }

    // inflates the poster layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.poster_movie, parent, false);
        return new ViewHolder(view);
    }

    // loads the poster image into each item
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Content movie = mMovies.get(position);
        // Asks for the poster image sized to the configured poster height, with a placeholder
        // shown while it loads.
        MyGlide.loadWithPlaceholder(holder.posterMovie.getContext(), movie.getImageUrl("poster", holder.posterMovie.getResources().getDimensionPixelSize(R.dimen.movies_poster_height)), holder.posterMovie);
    }

    // total number of items
    @Override
    public int getItemCount() {
        return mMovies.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView posterMovie;

        ViewHolder(View itemView) {
            super(itemView);
            posterMovie = (ImageView) itemView.findViewById(R.id.poster_movie);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; clicks are ignored until one is set.
            if (mMovieClickListener != null) {
                // getAdapterPosition can be NO_POSITION if the item is being removed, so listeners
                // should check it.
                mMovieClickListener.onMovieClick(view, getAdapterPosition());
            }
        }
    }

    // allows clicks events to be caught
    public void setMovieClickListener(MovieClickListener movieClickListener) {
        this.mMovieClickListener = movieClickListener;
    }

    // implemented by whoever wants to respond to click events
    public interface MovieClickListener {
        void onMovieClick(View view, int position);
    }
}
