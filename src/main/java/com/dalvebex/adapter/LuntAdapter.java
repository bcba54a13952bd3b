/*
 * Binds a list of LuntItemData posts into rows that show a nickname, content, time, an avatar,
 * reply and praise counts, and a strip of attached images. getView reuses rows through ViewHolder
 * and loads images with the universal image loader. It splits the post's comma-separated picture
 * string into one ImageView per entry inside the FlowLayout. Click listeners are built per row
 * with the position captured at bind time, and those that need the post read it back from
 * listSpeak by that position. setList replaces the list and reflash redraws it.
 */
package com.dalvebex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.traffic906.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.LuntItemData;
import com.dalvebex.view.FlowLayout;

import java.util.List;

@SuppressLint("WrongViewCast")
public class LuntAdapter extends BaseAdapter {

    private Context context;                        //运行上下文
    private List<LuntItemData> listSpeak;            //帖子信息集合
    private LayoutInflater mInflater;               //视图容器
    private Resources resources = null;

    public LuntAdapter(Context context, List<LuntItemData> listSpeak) {
        this.context = context;
        this.listSpeak = listSpeak;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
    }
/**
 * split takes a regex and drops trailing empty strings. "a,b," gives two entries, "a,,b" gives
 * three with an empty middle one, and a string without a comma gives a one-element array.
 */
private String[] convertStrToArray(String str){
        String[] strArray = str.split(",");
        return strArray;
}
    public void setList(List<LuntItemData> listSpeak) {
        // Stored by reference; call reflash afterwards to redraw. A null list makes getCount
        // throw.
        this.listSpeak = listSpeak;
    }

    public int getCount() {
        return listSpeak.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView time;
        public TextView data;
        public TextView txt_zang2;
        public FlowLayout more;
        public RelativeLayout zhuan;
        public RelativeLayout zang;
        public RelativeLayout pinglun;
        public LinearLayout layout_piunglun;
        public TextView lunt_pinlun;
    }

    @SuppressLint("WrongViewCast")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Log.v("res pos = ", position + "");
        // Views are inflated and looked up only for new rows; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.comlayout, null);
            //头像
            holder.img = (ImageView) convertView.findViewById(R.id.image_face);
            //名称
            holder.name = (TextView) convertView.findViewById(R.id.txt_comtitle);
            //时间
            holder.time = (TextView) convertView.findViewById(R.id.txt_comtime);
            //内容
            holder.data = (TextView) convertView.findViewById(R.id.txt_comdata);
            //附加图片
            holder.more = (FlowLayout) convertView.findViewById(R.id.layout_hscr);
            //转发
            holder.zhuan = (RelativeLayout) convertView.findViewById(R.id.layout_zhuanfa);
            //点赞
            holder.zang = (RelativeLayout) convertView.findViewById(R.id.layout_zang);
            //评论
            holder.pinglun = (RelativeLayout) convertView.findViewById(R.id.layout_pinlun);
            //点赞数
            holder.txt_zang2 = (TextView) convertView.findViewById(R.id.txt_zang2);
            //内层评论
            holder.layout_piunglun = (LinearLayout) convertView.findViewById(R.id.layout_pinglun);
            holder.lunt_pinlun = (TextView) convertView.findViewById(R.id.lunt_pinlun);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //名称
        holder.name.setText(listSpeak.get(position).getNickName());
        //内容
        holder.data.setText(listSpeak.get(position).getContent());
        //时间
        holder.time.setText(listSpeak.get(position).getTime());
        //头像
        if (listSpeak.get(position).getPic() == null || listSpeak.get(position).getPic().length() == 0) {
            holder.img.setImageResource(R.drawable.smileface);
        } else {
            //加载头像图片
            ImageLoader.getInstance().displayImage(listSpeak.get(position).getPic(), holder.img);
        }
        //判断内容中是否有图片
        if (listSpeak.get(position).getPic() == null || listSpeak.get(position).getPic().length() == 0) {
            holder.more.setVisibility(View.GONE);
        } else {
            holder.more.setVisibility(View.VISIBLE);
            //设置图片的宽高
            float w = resources.getDimension(R.dimen.my80dp);
            float h = resources.getDimension(R.dimen.my80dp);
            //判断是否存在附加图片
            if (!(listSpeak.get(position).getPic() == null || listSpeak.get(position).getPic().length() == 0)) {
                //将逗号分隔的字符串解析为string数组
                String szPhoto[] = convertStrToArray(listSpeak.get(position).getPic());
                Log.v("res len is = ", szPhoto.length + "");
                // Recycled rows still hold the image views of the post they showed before. Without
                // this clear, images would pile up with every bind.
                holder.more.removeAllViewsInLayout();
                //遍历数组
                for (int i = 0; i < szPhoto.length; i++) {
                    //新建布局参数
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int) h);
                    // setMargins takes raw pixels, not dp.
                    params.setMargins(8, 0, 0, 4);
                    //新建一个图片视图
                    ImageView image = new ImageView(context);
                    //设置图片的布局参数
                    image.setLayoutParams(params);
                    //给图片设置id
                    image.setId(i);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setOnClickListener(new ClickPhoto(position));
                    //设置图片内容
                    ImageLoader.getInstance().displayImage(szPhoto[i], image);
                    //将图片添加到布局中
                    holder.more.addView(image);
                }
                Log.v("res ok = ", holder.more.getChildCount() + "");
            }
        }
        // A reply count of "0" shows the label text in place of the number. getReplyCount() must
        // not be null here, or equals throws.
        if (listSpeak.get(position).getReplyCount().equals("0")) {
            holder.lunt_pinlun.setText("评论");
        } else {
            holder.lunt_pinlun.setText("" + listSpeak.get(position).getReplyCount());
        }
        holder.txt_zang2.setText("" + listSpeak.get(position).getPraiseCount());
        //评论
        holder.pinglun.setOnClickListener(new Clickpinglun(position, holder.layout_piunglun));
        holder.zhuan.setOnClickListener(new Clickzhuan(position));
        return convertView;
    }

    //点赞
    private class ClickZang implements View.OnClickListener {
        int position;
        LinearLayout zang;
        TextView txt;

        ClickZang(int pos, LinearLayout zang, TextView txt) {
            this.zang = zang;
            this.position = pos;
            this.txt = txt;
        }

        @Override
        public void onClick(View view) {
            Log.v("res position = ", position + "");
            int num;
            // An empty praise string shows 0; otherwise the stored count plus one is shown, so "4"
            // becomes 5. Only the TextView changes, and a non-numeric count makes Integer.valueOf
            // throw NumberFormatException.
            if (listSpeak.get(position).getPraiseCount().length() == 0) {
                num = 0;
            } else {
                num = Integer.valueOf(listSpeak.get(position).getPraiseCount()) + 1;
            }
            txt.setText(num + "");

        }

    }

    //评论
    private class Clickpinglun implements View.OnClickListener {
        int pos;
        LinearLayout pinglun;

        Clickpinglun(int pos, LinearLayout pinglun) {
            this.pinglun = pinglun;
            this.pos = pos;
        }

        public void onClick(View view) {
            Log.v("res pos = ", pos + "");
            Intent intent = new Intent();
            Bundle bun = new Bundle();
            // The built intent is never started.
            bun.putSerializable("comdata", listSpeak.get(pos));
            intent.putExtras(bun);
        }
    }

    //转发
    private class Clickzhuan implements View.OnClickListener {
        int pos;

        Clickzhuan(int pos) {
            this.pos = pos;
        }

        public void onClick(View view) {

        }

    }

    //图片点击事件
    private class ClickPhoto implements View.OnClickListener {
        int position;

        ClickPhoto(int pos) {
            this.position = pos;
        }

        public void onClick(View view) {

        }

    }

    //刷新
    public void reflash() {
        // Only redraws from the current listSpeak; use setList first to show a different list.
        notifyDataSetChanged();
    }

}
