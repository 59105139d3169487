/*
 * Adapter for the alphabetical company list shown by FastScrollRecyclerView. Each row shows the
 * company name, its phone number, and a tinted circular avatar holding the name's first letter. A
 * row whose alphabet key starts with a different character than the row above uses a layout with a
 * section header, so a header marks the first company of each run. getSectionName supplies the
 * letter, or # for digit keys, to both the header and the fast scroller. Both holder types send
 * clicks to one optional ItemClickListener by layout position.
 */
package com.seltalix.kuaidilaiye.mvp.companies;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.FastScrollRecyclerView;
import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.listener.ItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CompaniesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements FastScrollRecyclerView.SectionedAdapter {
  @NonNull
  private final Context context;
  @NonNull
  private final LayoutInflater inflater;
  /**
   * Headers depend on row order: a letter whose companies are not adjacent gets a header at the
   * start of each run.
   */
  @NonNull
  private List<Company> companies;
  /**
   * Only read when holders are created, so it should be set before the list first binds. Holders
   * created earlier keep the old value.
   */
  @Nullable
  private ItemClickListener listener;

  public CompaniesAdapter(@NonNull Context context, @NonNull List<Company> companies) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.companies = companies;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 0 is a plain row and type 1 a row with a header, matching getItemViewType.
    return viewType == 0 ? new ItemViewHolder(
        inflater.inflate(R.layout.item_company, parent, false), listener)
        : new HeaderViewHolder(
            inflater.inflate(R.layout.item_company_with_header, parent, false), listener);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Company company = companies.get(position);
    if (holder instanceof ItemViewHolder) {
      ((ItemViewHolder) holder).avatarText.setText(company.getName().substring(0, 1).toUpperCase());
      ItemViewHolder viewHolder = ((ItemViewHolder) holder);
      viewHolder.telText.setText(company.getTel());
      viewHolder.nameText.setText(company.getName());
      // The tint comes from the company's color string, such as "#FF5722". Color.parseColor throws
      // IllegalArgumentException on a string it cannot parse.
      viewHolder.avatar.setColorFilter(Color.parseColor(company.getAvatarColor()));
    } else if (holder instanceof HeaderViewHolder) {
      HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
      viewHolder.avatarText.setText(company.getName().substring(0, 1).toUpperCase());
      viewHolder.telText.setText(company.getTel());
      viewHolder.nameText.setText(company.getName());
      // The header shows the section name of this row's position, which is the first row of its
      // letter.
      viewHolder.headerText.setText(getSectionName(position));
      viewHolder.avatar.setColorFilter(Color.parseColor(company.getAvatarColor()));
    }
  }

  @Override public int getItemCount() {
    return companies.size();
  }

  public void setOnItemClickListener(ItemClickListener listener) {
    this.listener = listener;
  }

  @NonNull @Override public String getSectionName(int position) {
    // Returns an empty name when there are no companies.
    if (companies.isEmpty()) {
      return "";
    }
    // Only the first character of the alphabet key counts. A digit maps to # and anything else to
    // its upper case, so key "zt" gives Z and "3f" gives #.
    char alphabet = companies.get(position).getAlphabet().charAt(0);
    return Character.isDigit(alphabet) ? "#" : Character.toString(Character.toUpperCase(alphabet));
  }

  @Override public int getItemViewType(int position) {
    // Position 0 always gets a header, and a later row gets one only when its key's first
    // character differs from the row above. For example, keys "ab", "ac", "b" give types 1, 0, 1.
    if (position != 0
        && companies.get(position).getAlphabet().charAt(0) == companies.get(position - 1)
        .getAlphabet()
        .charAt(0)) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Holder for rows without a header. Clicks report getLayoutPosition, the position as of the
   * latest layout pass.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    CircleImageView avatar;
    AppCompatTextView avatarText;
    AppCompatTextView nameText;
    AppCompatTextView telText;
    private ItemClickListener clickListener;

    public ItemViewHolder(View itemView, ItemClickListener itemClickListener) {
      super(itemView);
      avatar = (CircleImageView) itemView.findViewById(R.id.imageViewAvatar);
      avatarText = (AppCompatTextView) itemView.findViewById(R.id.textViewAvatar);
      nameText = (AppCompatTextView) itemView.findViewById(R.id.textViewCompanyName);
      telText = (AppCompatTextView) itemView.findViewById(R.id.textViewCompanyTel);
      clickListener = itemClickListener;
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      if (clickListener != null) {
        clickListener.onItemClick(v, getLayoutPosition());
      }
    }
  }

  /**
   * Same as ItemViewHolder, plus the section header text view from item_company_with_header.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    CircleImageView avatar;
    AppCompatTextView avatarText;
    AppCompatTextView nameText;
    AppCompatTextView telText;
    AppCompatTextView headerText;
    private ItemClickListener clickListener;

    public HeaderViewHolder(View itemView, ItemClickListener itemClickListener) {
      super(itemView);
      avatar = (CircleImageView) itemView.findViewById(R.id.imageViewAvatar);
      avatarText = (AppCompatTextView) itemView.findViewById(R.id.textViewAvatar);
      nameText = (AppCompatTextView) itemView.findViewById(R.id.textViewCompanyName);
      telText = (AppCompatTextView) itemView.findViewById(R.id.textViewCompanyTel);
      headerText = (AppCompatTextView) itemView.findViewById(R.id.headerText);
      clickListener = itemClickListener;
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      if (clickListener != null) {
        clickListener.onItemClick(v, getLayoutPosition());
      }
    }
  }
}
