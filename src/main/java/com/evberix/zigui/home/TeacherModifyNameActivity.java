/*
 * Screen for editing a nickname: it fills the field with the name passed by the launching screen
 * and handles the back button.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evberix.zigui.R;
import com.evberix.zigui.core.BaseActivity;

public class TeacherModifyNameActivity extends BaseActivity implements View.OnClickListener{
    
    private Button title_btn;
    private Button updatename_btn;
    private EditText updatename_et;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_updataname);
        initView();
        // initData must run after initView because it writes into the text field and title button
        // found there.
        initData();
        initEvents();
        
        
        
        
        
        
    }
    
    
    
    private void initView(){
        updatename_et = (EditText) findViewById(R.id.updatename_et);
        updatename_btn = (Button) findViewById(R.id.updatename_btn);
        title_btn = (Button) findViewById(R.id.title_btn);
        
        
        
    }
    
    
    
    private void initEvents(){
        title_btn.setOnClickListener(this);
        updatename_btn.setOnClickListener(this);
    }
    
    
    
    
    private void initData(){
        // Requires the launching intent to carry a "name" string; the cursor is then placed after
        // its last character, so a four-letter name puts the selection at index 4.
        Bundle bundle = this.getIntent().getExtras();
        String name = bundle.getString("name");   
        updatename_et.setText(name);
        updatename_et.setSelection(name.length());
        title_btn.setText("修改昵称");
    }




    @Override
    protected void getMessage(String data) {
        
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn:
                finish();
                break;

            default:
                break;
        }
        
    }
    

}
