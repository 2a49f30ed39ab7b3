/*
 * Lists model file names from search results in a RecyclerView; tapping a row reports that file's
 * index in the full model list, not the row's position, to ModelNamesAdapterListener. The adapter
 * keeps its own list, which addModels appends to and clear empties.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvivan.chihiro.arcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelNamesAdapter extends RecyclerView.Adapter<ModelNamesAdapter.ModelNameViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Appended to rather than replaced, so callers clear it before adding a new set of results.
     */
    private final List<SearchedModel> models;
    private final ModelNamesAdapterListener listener;

    public interface ModelNamesAdapterListener {
        void clickModel(int modelIdx);
    }

    public ModelNamesAdapter(Context context, ModelNamesAdapterListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.models = new ArrayList<>();
        this.listener = listener;
    }

    public class ModelNameViewHolder extends RecyclerView.ViewHolder {
        private final CardView modelCardview;
        private final TextView modelName;

        public ModelNameViewHolder(View itemView) {
            super(itemView);
            modelCardview = itemView.findViewById(R.id.model_cardview);
            modelName = itemView.findViewById(R.id.model_name);
        }
    }

    /**
     * Pairs a model file with its position in modelDir's complete list, so a filtered row still
     * knows which model it stands for.
     */
    public static class SearchedModel {
        private File modelFile;
        private int modelIdx;
        public SearchedModel(File modelFile, int modelIdx) {
            this.modelFile = modelFile;
            this.modelIdx = modelIdx;
        }

        public File getModelFile() {
            return modelFile;
        }

        public int getModelIdx() {
            return modelIdx;
        }
    }

    @Override
    public ModelNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the row's layout params are resolved.
        View itemView = inflater.inflate(R.layout.item_model_name, parent, false);
        return new ModelNameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ModelNameViewHolder holder, int position) {
        SearchedModel model = models.get(position);
        File modelFile = model.getModelFile();
        int idx = model.getModelIdx();
        String modelName = modelFile.getName();
        holder.modelName.setText(modelName);
        // The listener is set again on every bind, so a recycled card drops the index of its
        // previous row and reports the one captured here.
        holder.modelCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.clickModel(idx);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void addModels(List<SearchedModel> models) {
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    public void clear() {
        // Does not notify the view; a following addModels call refreshes the list once for both
        // steps.
        models.clear();
    }
}
