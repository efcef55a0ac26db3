package com.eclipsesource.tabris.android.internal.nativeobject.collectionview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eclipsesource.tabris.android.ActivityScope;
import com.eclipsesource.tabris.android.RemoteObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Cells come from the app: a new holder asks JS for a cell with the event "createCell", whose
 * listener returns the id of a view that it created; binding sends "updateCell" {widget, index}
 * so that JS fills that cell for the item at index. The item count is set by the handler.
 */
public class CollectionViewAdapter extends RecyclerView.Adapter<CollectionViewAdapter.CellHolder> {

  private final ActivityScope scope;
  private final CollectionView collectionView;
  /**
   * setItemCount does not notify the recycler view; the count is only read on its next pass.
   */
  private int itemCount;

  public CollectionViewAdapter(ActivityScope scope, CollectionView collectionView) {
    this.scope = scope;
    this.collectionView = collectionView;
  }

  @Override
  public int getItemCount() {
    return itemCount;
  }

  public void setItemCount(int itemCount) {
    this.itemCount = itemCount;
  }

  @NonNull
  @Override
  public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // This falls back to an empty placeholder View when there is no remote object, or when
    // createCell does not return the id of a registered View.
    RemoteObject remoteObject = scope.remoteObject(collectionView);
    Object cellId = remoteObject == null ? null : remoteObject.notify("createCell", new HashMap<>());
    Object nativeObject = scope.getObjectRegistry().findAny(cellId instanceof String ? (String) cellId : null);
    View cell = nativeObject instanceof View ? (View) nativeObject : new View(parent.getContext());
    // Cells fill the column width, and their height follows their content.
    cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The id is kept even when no view was found for it, so that cell still receives updateCell.
    return new CellHolder(cell, cellId instanceof String ? (String) cellId : null);
  }

  @Override
  public void onBindViewHolder(@NonNull CellHolder holder, int position) {
    RemoteObject remoteObject = scope.remoteObject(collectionView);
    // Holders without a cell id are never updated.
    if (remoteObject != null && holder.cellId != null) {
      Map<String, Object> arguments = new HashMap<>();
      arguments.put("widget", holder.cellId);
      // The index is the adapter position at bind time.
      arguments.put("index", position);
      remoteObject.notify("updateCell", arguments);
    }
  }

  static class CellHolder extends RecyclerView.ViewHolder {

    final String cellId;

    CellHolder(View cell, String cellId) {
      super(cell);
      this.cellId = cellId;
    }
  }
}
