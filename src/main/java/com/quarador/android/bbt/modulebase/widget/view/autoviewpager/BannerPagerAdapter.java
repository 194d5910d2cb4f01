/*
 * Pager adapter that shows each banner as a full-size image loaded with Glide and passes the
 * banner's EntityBean to a listener on click. With more than one banner it reports 1000 virtual
 * pages and maps each position to a banner by position % count, so the pager can keep moving
 * forward. Removed image views are cached by banner index and reused only when they have no
 * parent. While there are pages, getItemPosition returns POSITION_NONE, so each setData followed
 * by notifyDataSetChanged rebuilds the visible pages.
 */
package com.quarador.android.bbt.modulebase.widget.view.autoviewpager;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.util.Objects;

public final class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private final ArrayMap<Integer, ImageView> viewCache = new ArrayMap<>();
    private int                              count;
    private BannerClickListener listener;
    private EntityBean[]                       banners;

    BannerPagerAdapter() {}

    /**
     * 创建一个新的铺满显示的ImageView
     *
     * @return ImageView
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(AppContextHolder.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Logger.error("AutoViewAdapter", "new ImageView");
        return imageView;
    }

    // 缓存中的View仍有父容器时不能复用，需新建
    private ImageView getImageView(int position) {
        // Example: with two banners, pages 5 and 7 both map to index 1 and may both be in the
        // pager, so a cached view can still be attached and cannot be added twice.
        ImageView img = viewCache.get(position);
        return img == null ? createImageView()
                : img.getParent() != null ? createImageView() : img;
    }

    void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    void setData(EntityBean[] banners) {
        if (banners == null) {
            return;
        }
        // An empty array sets count to 0 and refreshes the pager but keeps the previous banners
        // array; with count 0, instantiateItem creates nothing.
        count = banners.length;
        if (count <= 0) {
            notifyDataSetChanged();
            return;
        }
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
        // 不断取余实现缓存机制，能节省内存
        if (count > 0) {
            // Cached by banner index; for example, with 3 banners page 250 is stored under 1 for a
            // later page that shows the same banner.
            viewCache.put(position % count, ((ImageView) object));
        }
    }

    @Override
    public int getCount() {
        // Zero or one banner is reported as is; more than one gives 1000 virtual pages, which
        // AutoSwitchHandler wraps back to 0 at the end.
        return count <= 1 ? count : 1000;
    }

    @Override
    public int getItemPosition(Object object) {
        // 有数据时返回POSITION_NONE，使刷新数据后页面重新创建
        return getCount() > 0 ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (count <= 0) {
            return null;
        }
        // 不断取余实现缓存机制，能节省内存
        position %= count;
        ImageView imageView = getImageView(position);
        container.addView(imageView);
        // 加载广告的封面图，没有数据时采用默认图
        EntityBean entityBean = banners[position];
        if (entityBean != null) {
            String coverImage = entityBean.optString("cdnurlandroid", "");
            Glide.with(container.getContext())
                    .load(coverImage)
                    .placeholder(R.drawable.modulebase_bg_default_banner)
                    .error(R.drawable.modulebase_bg_default_banner)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.modulebase_bg_default_banner);
        }
        // 使用当前的ImageView的ID来设置对应Item的Data实体
        imageView.setTag(imageView.getId(), entityBean);
        // A reused view already has this listener, so it is set only once per view.
        if (!imageView.hasOnClickListeners()) {
            imageView.setOnClickListener(this);
        }
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // java.util.Objects is available only from API 19 (KITKAT) on, so older devices compare by
        // reference.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.equals(view, object) : (view == object);
    }

    @Override
    public void onClick(View v) {
        // Views without an EntityBean tag are ignored, and no callback is made until a listener
        // has been set.
        Object tag = v.getTag(v.getId());
        //如果点击的是图片
        if (tag instanceof EntityBean) {
            //根据图片上的id获取图标的数据然后传到回调里面
            EntityBean bannerBean = (EntityBean) tag;
            if (listener != null) {
                listener.onBannerClick(bannerBean);
            }
        }
    }
    public interface BannerClickListener<T> {
        void onBannerClick(T item);
    }
}
