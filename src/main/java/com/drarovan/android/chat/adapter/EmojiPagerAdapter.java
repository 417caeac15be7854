/*
 * Pages four fixed emoji sets in a ViewPager, one EmojiGridView per page. All grids are built once
 * in the constructor and kept for the adapter's life; the pager only attaches and detaches them.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.c.EmojiResourceMap;
import com.drarovan.android.c.GestureWeatherEmojis;
import com.drarovan.android.c.ObjectSymbolEmojis;
import com.drarovan.android.c.SmileyEmojis;
import com.drarovan.android.fragments.instant.emoji.EmojiGridView;

import java.util.ArrayList;
import java.util.List;

import br.com.instachat.emojilibrary.model.EmojiSelectListener;

public class EmojiPagerAdapter extends PagerAdapter {
    Context context;
    private List<EmojiGridView> pages = new ArrayList<>();

    public EmojiPagerAdapter(Context context) {
        this.context = context;

        EmojiGridView emojiGrid1 = new EmojiGridView(context);
        emojiGrid1.setEmoji(SmileyEmojis.emojis);
        pages.add(emojiGrid1);

        EmojiGridView emojiGrid2 = new EmojiGridView(context);
        emojiGrid2.setEmoji(GestureWeatherEmojis.emojis);
        pages.add(emojiGrid2);

        EmojiGridView emojiGrid3 = new EmojiGridView(context);
        emojiGrid3.setEmoji(ObjectSymbolEmojis.emojis);
        pages.add(emojiGrid3);

        EmojiGridView emojiGrid4 = new EmojiGridView(context);
        emojiGrid4.setEmoji(EmojiResourceMap.emojiCodes);
        pages.add(emojiGrid4);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the prebuilt grid itself as the page key, which is why isViewFromObject compares
        // by identity.
        EmojiGridView page = pages.get(position);
        container.addView(page);
        return page;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the grid. It stays in pages and is attached again, as the same object,
        // when the pager returns to that position.
        container.removeView(pages.get(position));
    }


    /**
     * Passes the same listener to every grid, including grids the pager has not attached yet.
     */
    public void setEmojiListener(EmojiSelectListener listener) {
        for (int i = 0; i < pages.size(); i++) {
            EmojiGridView egw = pages.get(i);
            egw.setEmojiClickListener(listener);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
