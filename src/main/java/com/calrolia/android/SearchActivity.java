/*
 * Searches stored PDF documents as the user types. Each change of the query text reloads matching
 * documents from the database and binds them to the list through a new adapter, and tapping a row
 * opens that document. Both listeners share the list field, so a tap indexes the results of the
 * latest query.
 */
package com.calrolia.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.calrolia.android.adapter.SearchAdapter;
import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.pojo.Documents_pojo;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    SearchView searchView;
    ListView lv;
    private List<Documents_pojo> docs_list = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private SearchAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_search);
        databaseHelper = new DatabaseHelper(this);
        searchView = findViewById(R.id.search_pdf);
        lv = findViewById(android.R.id.list);
        searchView.setOnQueryTextListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches docs_list because the list and its adapter are replaced
                // together on each text change.
                Global_function.openPdf(SearchActivity.this, docs_list.get(position), 0);
            }
        });
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since results already follow each keystroke; returning false
        // keeps the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        docs_list = Global_function.getPdfList(newText, databaseHelper);

        adapter = new SearchAdapter(SearchActivity.this, docs_list);
        lv.setAdapter(adapter);
        System.out.println("");
        return false;
    }
}
