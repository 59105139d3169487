/*
 * Builds a two-section search result list for a RecyclerView. The package section is a header
 * followed by package rows, and the company section is a header followed by company rows; a
 * section with no entries gets a single placeholder row instead. The constructor and refreshData
 * flatten both lists into items, a list of ItemInfo rows. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read that list, so items and the two data lists must change together. Row
 * clicks report the adapter position, and getDataPosition turns it back into an index within
 * packages or companies.
 */
package com.seltalix.kuaidilaiye.mvp.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.entity.Package;
import com.seltalix.kuaidilaiye.listener.ItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each must stay distinct.
     */
    private final int PACKAGE_TYPE = 0;
    private final int COMPANY_TYPE = 1;
    private final int CATEGORY_TYPE = 2;
    private final int EMPTY_TYPE = 3;

    private LayoutInflater inflater;
    /**
     * Labels loaded from the package_status array, indexed by a package's numeric state.
     */
    private String[] statusTexts;
    private List<Package> packages;
    private List<Company> companies;
    /**
     * Flattened row layout, rebuilt in full by the constructor and refreshData. For two packages
     * and one company it is header, package 0, package 1, header, company 0; with no packages it
     * is header, empty, header, company 0.
     */
    private List<ItemInfo> items;
    @NonNull
    private final Context context;
    private ItemClickListener itemClickListener;

    // One row of the list: its view type and, for packages and companies, the index into that list
    public static class ItemInfo {
        public int type;
        /**
         * Index into packages or companies; header and placeholder rows keep the default 0.
         */
        public int position;

        public ItemInfo(int type) {
            this.type = type;
        }
    }

    public SearchResultAdapter(@NonNull Context context, @NonNull List<Package> packages, @NonNull List<Company> companies) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.packages = packages;
        this.companies = companies;
        statusTexts = context.getResources().getStringArray(R.array.package_status);

        items = new ArrayList<>();

        // The package header always sits at position 0, which onBindViewHolder relies on to pick
        // the header title.
        items.add(new ItemInfo(CATEGORY_TYPE));
        if (packages.size() > 0) {
            ItemInfo itemInfo;
            for (int i = 0; i < packages.size(); i++) {
                itemInfo = new ItemInfo(PACKAGE_TYPE);
                itemInfo.position = i;
                items.add(itemInfo);
            }
        } else {
            // With no packages this placeholder lands at position 1, the position onBindViewHolder
            // checks to choose the package-section text.
            items.add(new ItemInfo(EMPTY_TYPE));
        }

        items.add(new ItemInfo(CATEGORY_TYPE));

        if (companies.size() > 0) {
            ItemInfo itemInfo;
            for (int i = 0; i < companies.size(); i++) {
                itemInfo = new ItemInfo(COMPANY_TYPE);
                itemInfo.position = i;
                items.add(itemInfo);
            }
        } else {
            items.add(new ItemInfo(EMPTY_TYPE));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the four codes; every type put into items is one of
        // them.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case PACKAGE_TYPE:
                // The click listener is captured when the holder is created, so
                // setOnItemClickListener has to run before holders exist or those holders report
                // no clicks.
                holder = new PackageViewHolder(inflater.inflate(R.layout.item_package, parent, false), itemClickListener);
                break;

            case COMPANY_TYPE:
                holder = new CompanyViewHolder(inflater.inflate(R.layout.item_company, parent, false), itemClickListener);
                break;

            case CATEGORY_TYPE:
                holder = new CategoryViewHolder(inflater.inflate(R.layout.item_search_result_category, parent, false));
                break;

            case EMPTY_TYPE:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.item_search_result_empty, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemInfo itemInfo = items.get(position);

        switch (itemInfo.type) {
            case PACKAGE_TYPE:
                PackageViewHolder packageHolder = (PackageViewHolder) holder;
                Package packageInfo = packages.get(itemInfo.position);

                // Only the first tracking entry is shown, as the current status. Without entries
                // the time is blanked and an error text is shown, which also resets a recycled
                // row.
                if (packageInfo.getData() != null && packageInfo.getData().size() > 0) {
                    // State must be a decimal string that indexes statusTexts; otherwise parseInt
                    // throws NumberFormatException or the array access throws.
                    int status = Integer.parseInt(packageInfo.getState());
                    packageHolder.statusView.setText(statusTexts[status] + " - " + packageInfo.getData().get(0).getContext());
                    packageHolder.timeView.setText(packageInfo.getData().get(0).getTime());
                } else {
                    packageHolder.timeView.setText("");
                    packageHolder.statusView.setText(R.string.get_status_error);
                }

                // Readable packages are drawn bold and the rest normal. Both branches set all
                // three views because holders are reused across rows.
                if (packageInfo.isReadable()) {
                    packageHolder.nameView.setTypeface(null, Typeface.BOLD);
                    packageHolder.timeView.setTypeface(null, Typeface.BOLD);
                    packageHolder.statusView.setTypeface(null, Typeface.BOLD);
                } else {
                    packageHolder.nameView.setTypeface(null, Typeface.NORMAL);
                    packageHolder.timeView.setTypeface(null, Typeface.NORMAL);
                    packageHolder.statusView.setTypeface(null, Typeface.NORMAL);
                }

                packageHolder.nameView.setText(packageInfo.getName());
                // The avatar letter is the name's first character, so the name must be non-empty
                // or substring throws.
                packageHolder.avatarTextView.setText(packageInfo.getName().substring(0, 1));
                packageHolder.avatarView.setImageResource(packageInfo.getColorAvatar());

                break;

            case COMPANY_TYPE:
                Company company = companies.get(itemInfo.position);
                CompanyViewHolder ch = (CompanyViewHolder) holder;
                // The company avatar shows the upper-cased first letter of the name and is tinted
                // with avatarColor, which Color.parseColor must accept, for example "#RRGGBB", or
                // it throws IllegalArgumentException.
                ch.avatarText.setText(company.getName().substring(0, 1).toUpperCase());
                ch.companyTelView.setText(company.getTel());
                ch.companyNameView.setText(company.getName());
                ch.avatarView.setColorFilter(Color.parseColor(company.getAvatarColor()));
                break;

            case CATEGORY_TYPE:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                // There are only two headers: the one at position 0 heads the package section, and
                // any later one heads the company section.
                int title = position > 0 ? R.string.search_label_company : R.string.search_label_package;
                categoryViewHolder.titleView.setText(title);
                break;

            case EMPTY_TYPE:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Position 1 can only be the package placeholder, so any other placeholder belongs
                // to the company section. A null list shows the loading text; otherwise the
                // no-result text is shown.
                int emptyString = position == 1 ? (packages == null ? R.string.item_loading : R.string.no_result) :
                        (companies == null ? R.string.item_loading : R.string.no_result);
                emptyViewHolder.titleView.setText(emptyString);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Replaces the results by emptying the lists passed to the constructor and the row list, then
     * refilling them in the same layout the constructor builds. The caller's original lists are
     * therefore changed in place.
     */
    public void refreshData(List<Package> packageList, List<Company> companyList) {
        packages.clear();
        companies.clear();
        items.clear();

        items.add(new ItemInfo(CATEGORY_TYPE));
        if (packageList.size() > 0) {
            ItemInfo itemInfo;
            for (int i = 0; i < packageList.size(); i++) {
                itemInfo = new ItemInfo(PACKAGE_TYPE);
                itemInfo.position = i;
                items.add(itemInfo);
                packages.add(packageList.get(i));
            }
        } else {
            items.add(new ItemInfo(EMPTY_TYPE));
        }

        items.add(new ItemInfo(CATEGORY_TYPE));

        if (companyList.size() > 0) {
            ItemInfo itemInfo;
            for (int i = 0; i < companyList.size(); i++) {
                itemInfo = new ItemInfo(COMPANY_TYPE);
                itemInfo.position = i;
                items.add(itemInfo);
                companies.add(companyList.get(i));
            }
        } else {
            items.add(new ItemInfo(EMPTY_TYPE));
        }

        // A full redraw is used because the row count and view types may all have changed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Maps an adapter position, as reported to the click listener, to the index within packages or
     * companies. Example: with rows header, package 0, package 1, header, company 0, position 4
     * gives 0. Header and placeholder rows also give 0, so the result only identifies an item on
     * package and company rows.
     */
    public int getDataPosition(int position) {
        return items.get(position).position;
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        AppCompatTextView nameView;
        AppCompatTextView statusView;
        AppCompatTextView timeView;
        AppCompatTextView avatarTextView;
        private ItemClickListener listener;

        PackageViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.circleImageView);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.textViewPackageName);
            statusView = (AppCompatTextView) itemView.findViewById(R.id.textViewStatus);
            timeView = (AppCompatTextView) itemView.findViewById(R.id.textViewTime);
            avatarTextView = (AppCompatTextView) itemView.findViewById(R.id.textViewAvatar);
            this.listener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                // getLayoutPosition is the adapter row, not the package index; getDataPosition
                // converts it.
                listener.onItemClick(v, getLayoutPosition());
            }
        }

    }

    private class CompanyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        AppCompatTextView avatarText;
        AppCompatTextView companyNameView;
        AppCompatTextView companyTelView;
        private ItemClickListener listener;

        CompanyViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.imageViewAvatar);
            avatarText = (AppCompatTextView) itemView.findViewById(R.id.textViewAvatar);
            companyNameView = (AppCompatTextView) itemView.findViewById(R.id.textViewCompanyName);
            companyTelView = (AppCompatTextView) itemView.findViewById(R.id.textViewCompanyTel);
            this.listener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_title);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;

        EmptyViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
