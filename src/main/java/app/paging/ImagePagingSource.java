package app.paging;

import android.util.Log;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class ImagePagingSource extends PagingSource {

    public final List imageList;
    public final String tag;

    public ImagePagingSource(List fullImageList) {
        this.imageList = fullImageList;
        this.tag = "ImagePagingSource";
    }

    @Override
    public final Object load(LoadParams loadParams, Continuation continuation) {
        String tag = this.tag;
        List images = this.imageList;
        try {
            int loadSize;
            Integer nextPageNumber = (Integer) loadParams.getKey();
            // The key is a start index into imageList. A null key means the first load, starting
            // at 0.
            int nextPage = nextPageNumber == null ? 0 : nextPageNumber.intValue();
            // The end index is start plus load size, or the list size once that sum reaches size -
            // 1. With 10 images and load size 4: start 0 gives end 4, and start 6 gives end 10.
            if ((loadParams.getLoadSize() + nextPage) < (images.size() - 1)) {
                loadSize = loadParams.getLoadSize() + nextPage;
            } else {
                loadSize = images.size();
            }
            // A prepend's key is the start of the page after it: this page ends there and starts
            // one load size before, floored at 0. For example, key 6 with size 4 gives 2 to 6.
            if (loadParams instanceof LoadParams.Prepend) {
                loadSize = nextPage;
                nextPage = Math.max(0, nextPage - loadParams.getLoadSize());
            }
            // The previous key is this page's start, which the page before it ends at.
            int prevPage = nextPage;
            // Copying the subList keeps the page from holding a view of imageList.
            ArrayList dataList = new ArrayList(images.subList(nextPage, loadSize));
            Log.d(tag, "data list size: " + dataList.size());
            Log.d(tag, "data list: " + dataList);

            // The first page has no prevKey. nextKey is the end index and is dropped only when the
            // start equals the list size.
            return new LoadResult.Page(dataList, nextPage == 0 ? null : Integer.valueOf(prevPage), nextPage == images.size() ? null : Integer.valueOf(loadSize));
        } catch (Exception e) {
            // Any exception, such as a key past the list end, becomes an error result instead of
            // being thrown.
            return new LoadResult.Error(e);
        }
    }

    @Override
    public final Object getRefreshKey(PagingState pagingState) {
        Integer anchorPosition = pagingState.getAnchorPosition();

        if (anchorPosition != null) {
            PagingSource.LoadResult.Page<Integer, Object> closestPageToPosition = pagingState.closestPageToPosition(anchorPosition.intValue());

            if (closestPageToPosition != null) {
                // The refresh starts where the nearest page starts: its prevKey if present,
                // otherwise its nextKey less its size.
                Integer prevKey = closestPageToPosition.getPrevKey();
                if (prevKey != null) {
                    return prevKey.intValue();
                }

                Integer nextKey = closestPageToPosition == null ? null : closestPageToPosition.getNextKey();
                if (nextKey != null) {
                    return nextKey.intValue() - closestPageToPosition.getData().size();
                }
            }
        }

        return null;
    }
}
