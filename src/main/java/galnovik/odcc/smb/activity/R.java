package galnovik.odcc.smb.activity;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
        public static final int hyperspace_in=0x7f040002;
        public static final int hyperspace_out=0x7f040003;
        public static final int my_alpha_action=0x7f040004;
        public static final int my_scale_action=0x7f040005;
        public static final int push_left_in=0x7f040006;
        public static final int push_left_out=0x7f040007;
        public static final int push_up_in=0x7f040008;
        public static final int push_up_out=0x7f040009;
        public static final int scale_rotate=0x7f04000a;
        public static final int scale_translate=0x7f04000b;
        public static final int scale_translate_rotate=0x7f04000c;
        public static final int slide_down_out=0x7f04000d;
        public static final int slide_left=0x7f04000e;
        public static final int slide_right=0x7f04000f;
        public static final int slide_up_in=0x7f040010;
        public static final int top_down=0x7f040011;
        public static final int top_up=0x7f040012;
        public static final int wave_scale=0x7f040013;
        public static final int zoom_enter=0x7f040014;
        public static final int zoom_exit=0x7f040015;
    }
    public static final class array {
        public static final int industry=0x7f050000;
        public static final int industrylist=0x7f050001;
    }
    public static final class attr {
        /**  
        Used as a color for this NumberPicker.
         */
        public static final int solidColor=0x7f010002;
        /**  
        Drawable to use as the divider between the first and second values. 
         */
        public static final int selectionDivider=0x7f010003;
        /**  
        Height of the {@link #selectionDivider}. 
         */
        public static final int selectionDividerHeight=0x7f010004;
        /**  
        Defines how far the two {@link #selectionDivider} are apart, measured from the center of both selection dividers. 
         */
        public static final int selectionDividersDistance=0x7f010005;
        /**  
        Defines the minimum height of the NumberPicker. 
         */
        public static final int internalMinHeight=0x7f010006;
        /**  
        Defines the maximum height of the NumberPicker. 
         */
        public static final int internalMaxHeight=0x7f010007;
        /**  
        Defines the minimum width of the NumberPicker. 
         */
        public static final int internalMinWidth=0x7f010008;
        /**  
        Defines the maximum width of the NumberPicker. 
         */
        public static final int internalMaxWidth=0x7f010009;
        /**  
        Defines the layout of the NumberPicker. 
         */
        public static final int internalLayout=0x7f01000a;
        /**  
        Drawable used when the virtual keyboard button is pressed on the IME control. 
         */
        public static final int virtualButtonPressedDrawable=0x7f01000b;
        /**  
        Drawable to use as the divider between two list items. 
         */
        public static final int divider=0x7f01000c;
        public static final int numberPickerStyle=0x7f010001;
        public static final int rightPadding=0x7f010000;
    }
    public static final class color {
        public static final int appoint_btn_text_color=0x7f060007;
        public static final int bg_all_color=0x7f060008;
        public static final int black=0x7f06000c;
        public static final int blue=0x7f060006;
        public static final int btn_text_color=0x7f060009;
        public static final int dark_grey=0x7f06000a;
        public static final int green=0x7f060005;
        public static final int item_click_bg_color=0x7f060012;
        public static final int red=0x7f060004;
        public static final int register_no_operate=0x7f060010;
        public static final int registre_operate=0x7f060011;
        public static final int sky_blue=0x7f06000e;
        public static final int text_color=0x7f060002;
        public static final int title_color=0x7f060001;
        public static final int transparent=0x7f060003;
        public static final int white=0x7f060000;
        public static final int white_grey=0x7f06000b;
        public static final int white_white_grey=0x7f06000d;
        public static final int common_text_color=0x7f06000f;
    }
    public static final class drawable {
        public static final int appoint_active=0x7f020000;
        public static final int appoint_item_click=0x7f020001;
        public static final int appoint_normal=0x7f020002;
        public static final int back=0x7f020003;
        public static final int baidu=0x7f020004;
        public static final int bg_appoint_info_car_info=0x7f020005;
        public static final int bg_appoint_item=0x7f020006;
        public static final int bg_appoint_item_content=0x7f020007;
        public static final int bg_car_details=0x7f020008;
        public static final int bg_car_info=0x7f020009;
        public static final int bg_current_order=0x7f02000a;
        public static final int bg_driver_score=0x7f02000b;
        public static final int bg_foot=0x7f02000c;
        public static final int bg_go_on=0x7f02000d;
        public static final int bg_head=0x7f02000e;
        public static final int bg_header=0x7f02000f;
        public static final int bg_history_order=0x7f020010;
        public static final int bg_item=0x7f020011;
        public static final int bg_item_click=0x7f020012;
        public static final int bg_notify_appoint_by_time=0x7f020013;
        public static final int bg_operat_btn=0x7f020014;
        public static final int bg_order_cancancel=0x7f020015;
        public static final int bg_order_cannotcancel=0x7f020016;
        public static final int bg_person_photo=0x7f020017;
        public static final int bg_popu=0x7f020018;
        public static final int bg_popu_cancel_btn=0x7f020019;
        public static final int bg_popu_ok_btn=0x7f02001a;
        public static final int bg_popup=0x7f02001b;
        public static final int bg_pull_in=0x7f02001c;
        public static final int bg_selector=0x7f02001d;
        public static final int bg_ticket_popup=0x7f02001e;
        public static final int bg_tickets_center=0x7f02001f;
        public static final int bg_tickets_center_repeat=0x7f020020;
        public static final int bg_tickets_down_item_click=0x7f020021;
        public static final int bg_tickets_down_normal=0x7f020022;
        public static final int bg_tickets_down_pressed=0x7f020023;
        public static final int bg_tickets_info_car_number=0x7f020024;
        public static final int bg_tickets_info_map_pop=0x7f020025;
        public static final int bg_tickets_no_used_up=0x7f020026;
        public static final int bg_tickets_used=0x7f020027;
        public static final int bg_tickets_used_up=0x7f020028;
        public static final int btn_appoint=0x7f020029;
        public static final int btn_appoint_normal=0x7f02002a;
        public static final int btn_appoint_onekey=0x7f02002b;
        public static final int btn_appoint_pressed=0x7f02002c;
        public static final int btn_getcode_bg=0x7f02002d;
        public static final int btn_getcode_default=0x7f02002e;
        public static final int btn_getcode_press=0x7f02002f;
        public static final int btn_getcode_time_count=0x7f020030;
        public static final int btn_location=0x7f020031;
        public static final int btn_location_naromal=0x7f020032;
        public static final int btn_location_press=0x7f020033;
        public static final int btn_login_bg=0x7f020034;
        public static final int btn_login_bg_default=0x7f020035;
        public static final int btn_login_bg_press=0x7f020036;
        public static final int btn_onekey_appoint_normal=0x7f020037;
        public static final int btn_onekey_appoint_pressed=0x7f020038;
        public static final int car_location=0x7f020039;
        public static final int change=0x7f02003a;
        public static final int change_btn=0x7f02003b;
        public static final int checkedicon=0x7f02003c;
        public static final int common_white_radius_bg_with_frame=0x7f02003d;
        public static final int custom_ratingbar_progress=0x7f02003e;
        public static final int dialogshape=0x7f02003f;
        public static final int draw_ad_top=0x7f020040;
        public static final int driver_image=0x7f020041;
        public static final int driver_image_big=0x7f020042;
        public static final int end_point=0x7f020043;
        public static final int erweima=0x7f020044;
        public static final int find_active=0x7f020045;
        public static final int find_me_all=0x7f020046;
        public static final int find_normal=0x7f020047;
        public static final int friends=0x7f020048;
        public static final int go_on=0x7f020049;
        public static final int go_on_press=0x7f02004a;
        public static final int header_arrived_icon=0x7f02004b;
        public static final int ic_launcher=0x7f02004c;
        public static final int icon_carposition=0x7f02004d;
        public static final int icon_checked=0x7f02004e;
        public static final int icon_item=0x7f02004f;
        public static final int icon_myposition=0x7f020050;
        public static final int icon_point_management_smblogo=0x7f020051;
        public static final int icon_star=0x7f020052;
        public static final int icon_star_big=0x7f020053;
        public static final int icon_star_big1=0x7f020054;
        public static final int icon_star_big_grey=0x7f020055;
        public static final int icon_star_big_grey1=0x7f020056;
        public static final int icon_star_full=0x7f020057;
        public static final int icon_star_half=0x7f020058;
        public static final int icon_star_half_big=0x7f020059;
        public static final int icon_star_none=0x7f02005a;
        public static final int icon_star_small_grey=0x7f02005b;
        public static final int icon_start=0x7f02005c;
        public static final int icon_start_half=0x7f02005d;
        public static final int icon_top_to=0x7f02005e;
        public static final int item_background_holo_dark=0x7f02005f;
        public static final int item_background_holo_light=0x7f020060;
        public static final int item_icon_about_me=0x7f020061;
        public static final int item_icon_advise=0x7f020062;
        public static final int item_icon_score=0x7f020063;
        public static final int item_icon_update=0x7f020064;
        public static final int line=0x7f020065;
        public static final int line_gradient=0x7f020066;
        public static final int list_focused_holo=0x7f020067;
        public static final int list_longpressed_holo=0x7f020068;
        public static final int list_pressed_holo_dark=0x7f020069;
        public static final int list_pressed_holo_light=0x7f02006a;
        public static final int list_selector_background_transition_holo_dark=0x7f02006b;
        public static final int list_selector_background_transition_holo_light=0x7f02006c;
        public static final int list_selector_disabled_holo_dark=0x7f02006d;
        public static final int list_selector_disabled_holo_light=0x7f02006e;
        public static final int login_image_big=0x7f02006f;
        public static final int me_active=0x7f020070;
        public static final int me_normal=0x7f020071;
        public static final int my_locatin=0x7f020072;
        public static final int my_location=0x7f020073;
        public static final int np_numberpicker_selection_divider=0x7f020074;
        public static final int order_item_click=0x7f020075;
        public static final int order_item_history_click=0x7f020076;
        public static final int orderdetail_background=0x7f020077;
        public static final int orderlst_background=0x7f020078;
        public static final int person_photo=0x7f020079;
        public static final int point_folwer=0x7f02007a;
        public static final int point_me=0x7f02007b;
        public static final int point_time=0x7f02007c;
        public static final int preson_dialog=0x7f02007d;
        public static final int pull_in=0x7f02007e;
        public static final int pull_in_press=0x7f02007f;
        public static final int regist_icon_code=0x7f020080;
        public static final int regist_icon_password=0x7f020081;
        public static final int regist_icon_phone_number=0x7f020082;
        public static final int rounded_corners=0x7f020083;
        public static final int setting_bg_normal=0x7f020084;
        public static final int setting_item_click=0x7f020085;
        public static final int start_point=0x7f020086;
        public static final int tab_appoint=0x7f020087;
        public static final int tab_find=0x7f020088;
        public static final int tab_me=0x7f020089;
        public static final int tab_tickets=0x7f02008a;
        public static final int textview_person=0x7f02008b;
        public static final int tickets_active=0x7f02008c;
        public static final int tickets_normal=0x7f02008d;
        public static final int to_tickets=0x7f02008e;
        public static final int user_icon_no=0x7f02008f;
        public static final int wechat=0x7f020090;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f080006;
        public static final int LinearLayout2=0x7f080018;
        public static final int LinearLayout3=0x7f080081;
        public static final int LinearLayout4=0x7f080083;
        public static final int LinearLayout5=0x7f080086;
        public static final int LinearLayout6=0x7f080089;
        public static final int RelativeLayout1=0x7f080007;
        public static final int RelativeLayout2=0x7f08000d;
        public static final int TextView1=0x7f080043;
        public static final int TextView2=0x7f080045;
        public static final int WXpic=0x7f080014;
        public static final int WXpic_e=0x7f080017;
        public static final int aboutMe=0x7f08009c;
        public static final int action_settings=0x7f0800e6;
        public static final int advice=0x7f080053;
        public static final int age=0x7f0800d9;
        public static final int ageLayout=0x7f0800d8;
        public static final int appoint=0x7f080061;
        public static final int appointBtn=0x7f080028;
        public static final int appoint_listview=0x7f080034;
        public static final int appointmentLinearLayout=0x7f080060;
        public static final int back_toMain=0x7f0800cb;
        public static final int bg_go_on=0x7f080066;
        public static final int bg_pull_in=0x7f080067;
        public static final int bmapView=0x7f08005f;
        public static final int btnDark=0x7f08001e;
        public static final int btnLight=0x7f08001f;
        public static final int button1=0x7f080021;
        public static final int cancel=0x7f080046;
        public static final int carNO=0x7f0800c1;
        public static final int car_number=0x7f08003b;
        public static final int carno=0x7f080064;
        public static final int close=0x7f08003d;
        public static final int codeEditText=0x7f080084;
        public static final int comanyLayout=0x7f0800da;
        public static final int company=0x7f0800db;
        public static final int confirm=0x7f0800e4;
        public static final int day=0x7f0800b4;
        public static final int dialog_cancel=0x7f080041;
        public static final int dialog_message=0x7f08003f;
        public static final int dialog_ok=0x7f080042;
        public static final int dialog_station=0x7f080040;
        public static final int dialog_title=0x7f08003e;
        public static final int dian=0x7f0800b3;
        public static final int driver=0x7f08003c;
        public static final int driverNO=0x7f0800c0;
        public static final int driverName=0x7f0800c2;
        public static final int driver_name=0x7f080063;
        public static final int driverimage=0x7f08003a;
        public static final int editText1=0x7f080020;
        public static final int editText2=0x7f0800ad;
        public static final int editText3=0x7f0800ae;
        public static final int editText5=0x7f0800af;
        public static final int editText6=0x7f0800b0;
        public static final int editText7=0x7f0800b1;
        public static final int editTextForIn=0x7f0800e5;
        public static final int edit_text=0x7f0800e3;
        public static final int email=0x7f0800d4;
        public static final int emailLayout=0x7f0800d3;
        public static final int end=0x7f08004e;
        public static final int end_numberPicker=0x7f080080;
        public static final int evaluation_driver=0x7f0800be;
        public static final int forFriend=0x7f0800a6;
        public static final int forFriendCirl=0x7f0800a7;
        public static final int forget_password=0x7f080058;
        public static final int free=0x7f0800bc;
        public static final int getCodeBtn=0x7f080085;
        public static final int head_contentLayout=0x7f08005b;
        public static final int headerLayout=0x7f08008c;
        public static final int iconChecked=0x7f08006d;
        public static final int idCardLayout=0x7f0800d2;
        public static final int id_menu=0x7f0800b8;
        public static final int idcard=0x7f080096;
        public static final int imageView1=0x7f080009;
        public static final int imageView10=0x7f0800a5;
        public static final int imageView12=0x7f080093;
        public static final int imageView13=0x7f080095;
        public static final int imageView15=0x7f080098;
        public static final int imageView16=0x7f08009a;
        public static final int imageView17=0x7f08009f;
        public static final int imageView18=0x7f08009d;
        public static final int imageView2=0x7f08000c;
        public static final int imageView20=0x7f0800a3;
        public static final int imageView3=0x7f08000f;
        public static final int imageView4=0x7f080012;
        public static final int imageView5=0x7f080016;
        public static final int imageView6=0x7f08009b;
        public static final int imageView7=0x7f0800a1;
        public static final int imageView8=0x7f08009e;
        public static final int imageView9=0x7f0800dd;
        public static final int include1=0x7f080002;
        public static final int industryLayout=0x7f0800dc;
        public static final int industry_value=0x7f0800de;
        public static final int itemLayout=0x7f080025;
        public static final int ivdirection=0x7f08004c;
        public static final int km_point=0x7f08007a;
        public static final int leftBtn=0x7f080049;
        public static final int leftBtnBack=0x7f080048;
        public static final int leftBtnLayout=0x7f080047;
        public static final int line1word1=0x7f080070;
        public static final int line1word2=0x7f080071;
        public static final int line2word1=0x7f080072;
        public static final int line2word2=0x7f080073;
        public static final int list_item=0x7f080022;
        public static final int ll=0x7f080030;
        public static final int ll_repeat_img=0x7f08006e;
        public static final int loginIn=0x7f080091;
        public static final int login_layout=0x7f0800a2;
        public static final int logoImage=0x7f080003;
        public static final int logout=0x7f080054;
        public static final int logoutLayout=0x7f0800e0;
        public static final int lv=0x7f080074;
        public static final int lvHeaderArrowIv=0x7f08005c;
        public static final int lvHeaderProgressBar=0x7f08005d;
        public static final int lvHeaderTipsTv=0x7f08005e;
        public static final int message_point=0x7f08007c;
        public static final int month=0x7f0800b2;
        public static final int myAdvise=0x7f080099;
        public static final int myPositon=0x7f080065;
        public static final int name=0x7f08008f;
        public static final int nameLayout=0x7f0800d1;
        public static final int np__decrement=0x7f080001;
        public static final int np__increment=0x7f080000;
        public static final int np__numberpicker_input=0x7f080062;
        public static final int numberPicker=0x7f08001c;
        public static final int ok=0x7f080044;
        public static final int onekeyBtn=0x7f080033;
        public static final int orderItemLayout=0x7f080035;
        public static final int orderManager=0x7f080051;
        public static final int order_createtime=0x7f080036;
        public static final int order_seat=0x7f080037;
        public static final int password=0x7f080056;
        public static final int passwordEditText=0x7f080087;
        public static final int personInfo=0x7f080094;
        public static final int personInfoLayout=0x7f08008d;
        public static final int personPhoto=0x7f08008e;
        public static final int person_cancel=0x7f080077;
        public static final int person_edit=0x7f080076;
        public static final int person_ok=0x7f080078;
        public static final int person_title=0x7f080075;
        public static final int phoneEditText=0x7f080082;
        public static final int point_=0x7f0800bd;
        public static final int point_current=0x7f0800c3;
        public static final int point_me=0x7f08007d;
        public static final int point_s=0x7f08007b;
        public static final int progressBar1=0x7f08005a;
        public static final int ratingBar=0x7f0800bf;
        public static final int register=0x7f080059;
        public static final int register_r=0x7f080088;
        public static final int rightBtn=0x7f08004a;
        public static final int rl_1=0x7f080079;
        public static final int score=0x7f08002e;
        public static final int scoreManger=0x7f080092;
        public static final int scoreNo=0x7f080090;
        public static final int seat=0x7f08006a;
        public static final int selector1=0x7f0800e1;
        public static final int sex=0x7f0800d7;
        public static final int sexLayout=0x7f0800d6;
        public static final int sharedWX=0x7f08000a;
        public static final int show=0x7f08001d;
        public static final int starImage1=0x7f080029;
        public static final int starImage2=0x7f08002a;
        public static final int starImage3=0x7f08002b;
        public static final int starImage4=0x7f08002c;
        public static final int starImage5=0x7f08002d;
        public static final int start=0x7f08004d;
        public static final int start_numberPicker=0x7f08007f;
        public static final int startdate=0x7f080068;
        public static final int starttime=0x7f080069;
        public static final int station_nameB=0x7f080038;
        public static final int station_nameB_E=0x7f08006b;
        public static final int station_nameE=0x7f080039;
        public static final int station_nameE_E=0x7f08006c;
        public static final int status=0x7f08006f;
        public static final int tab1=0x7f0800a9;
        public static final int tab2=0x7f0800aa;
        public static final int tab3=0x7f0800ab;
        public static final int tab4=0x7f0800ac;
        public static final int table=0x7f0800a8;
        public static final int test_iv=0x7f08004f;
        public static final int textView1=0x7f080004;
        public static final int textView10=0x7f0800a4;
        public static final int textView11=0x7f08001a;
        public static final int textView12=0x7f080019;
        public static final int textView13=0x7f08001b;
        public static final int textView2=0x7f080055;
        public static final int textView3=0x7f080008;
        public static final int textView4=0x7f080027;
        public static final int textView5=0x7f08000e;
        public static final int textView6=0x7f080011;
        public static final int textView7=0x7f0800a0;
        public static final int textView8=0x7f080010;
        public static final int textView9=0x7f080013;
        public static final int timeAppointBtn=0x7f080032;
        public static final int tips=0x7f0800b7;
        public static final int title=0x7f08004b;
        public static final int today=0x7f0800b5;
        public static final int tomo=0x7f0800b6;
        public static final int top_btn_layout=0x7f080031;
        public static final int tour_driver=0x7f0800bb;
        public static final int tour_message=0x7f0800b9;
        public static final int tour_start_2=0x7f0800c5;
        public static final int tour_start_3=0x7f0800c6;
        public static final int tour_start_4=0x7f0800c7;
        public static final int tour_start_5=0x7f0800c8;
        public static final int tour_start_half_1=0x7f0800c4;
        public static final int tour_staus=0x7f0800ba;
        public static final int tvAgree=0x7f08008a;
        public static final int tvShare=0x7f08000b;
        public static final int tvXieYi=0x7f08008b;
        public static final int tv_drive_name=0x7f080026;
        public static final int tv_time_show=0x7f080023;
        public static final int tv_today=0x7f080024;
        public static final int updateInfo=0x7f0800cc;
        public static final int updateInfo1=0x7f0800ce;
        public static final int updateInfo2=0x7f0800d5;
        public static final int updateInfo3=0x7f0800df;
        public static final int updateInfoall=0x7f0800cd;
        public static final int userImageLayout=0x7f0800cf;
        public static final int user_name=0x7f08007e;
        public static final int userimage=0x7f0800d0;
        public static final int userinfo=0x7f080050;
        public static final int userinfo_selector=0x7f0800e2;
        public static final int username=0x7f080057;
        public static final int version=0x7f080005;
        public static final int versionCheck=0x7f080052;
        public static final int versionUpdate=0x7f080097;
        public static final int view1=0x7f08002f;
        public static final int view3=0x7f0800c9;
        public static final int view4=0x7f0800ca;
        public static final int weChat=0x7f080015;
    }
    public static final class layout {
        public static final int about_me=0x7f030000;
        public static final int activity_dark=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_samples=0x7f030003;
        public static final int advise_complaint=0x7f030004;
        public static final int appoint_item=0x7f030005;
        public static final int appoint_item2=0x7f030006;
        public static final int appoint_list=0x7f030007;
        public static final int appoint_result_pop=0x7f030008;
        public static final int confirm_dialog=0x7f030009;
        public static final int delorder_popup=0x7f03000a;
        public static final int find_list=0x7f03000b;
        public static final int header=0x7f03000c;
        public static final int imageview=0x7f03000d;
        public static final int layout_menu=0x7f03000e;
        public static final int login=0x7f03000f;
        public static final int login_dialog=0x7f030010;
        public static final int lv_header=0x7f030011;
        public static final int main_map=0x7f030012;
        public static final int number_picker_with_selector_wheel=0x7f030013;
        public static final int order_detail=0x7f030014;
        public static final int order_item=0x7f030015;
        public static final int order_item2=0x7f030016;
        public static final int orderdetail_popup=0x7f030017;
        public static final int orderlist=0x7f030018;
        public static final int person_dialog=0x7f030019;
        public static final int point_management=0x7f03001a;
        public static final int popu_picker_time=0x7f03001b;
        public static final int register=0x7f03001c;
        public static final int setting=0x7f03001d;
        public static final int share=0x7f03001e;
        public static final int tabhost=0x7f03001f;
        public static final int test=0x7f030020;
        public static final int time_result=0x7f030021;
        public static final int toggle=0x7f030022;
        public static final int tour_end=0x7f030023;
        public static final int update_person_info=0x7f030024;
        public static final int update_userinfo_item=0x7f030025;
        public static final int update_userinfo_selector=0x7f030026;
        public static final int update_userinfo_text=0x7f030027;
        public static final int version_dialog=0x7f030028;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class dimen {
    	public static final int about_me_LinearLayout1_marginTop = 0x7f07008f; 
    	public static final int about_me_LinearLayout2_marginBottom = 0x7f0700a1;
    	public static final int about_me_RelativeLayout1_marginTop = 0x7f070090;
    	public static final int about_me_RelativeLayout2_margiTop = 0x7f070096;
    	public static final int about_me_WXpic_e_marginRight =0x7f07009f;
    	public static final int about_me_WXpic_e_width=0x7f0700a0;
    	public static final int about_me_imageView1_marginRight=0x7f070092;
    	public static final int about_me_imageView2_marginRight=0x7f070095;
    	public static final int about_me_imageView3_marginRight=0x7f070098;
    	public static final int about_me_imageView4_marginRight=0x7f0700a3;
    	public static final int about_me_imageView5_marginRight=0x7f07009e;

    	public static final int about_me_item_height= 0x7f07008c;
    	public static final int about_me_logoImage_marginTop=0x7f07008d;
    	public static final int about_me_sharedWX_marginTop=0x7f070093;
    	public static final int about_me_textView12_marginTop=0x7f0700a2;
    	public static final int about_me_textView3_marginLeft= 0x7f070091;
    	public static final int about_me_textView4_marginRight=0x7f07009b;
    	public static final int about_me_textView5_marginLeft=0x7f070097;
    	public static final int about_me_textView6_marginLeft=0x7f07009a;
    	public static final int about_me_textView8_marginRight=0x7f070099;
    	public static final int about_me_textView9_marginRight=0x7f07009c;
    	public static final int about_me_weChat_marginleft=0x7f07009d;

        public static final int about_me_tvShare_marginLeft = 0x7f070094;

        public static final int about_me_version_marginTop = 0x7f07008e;
        
        public static final int common_text_size = 0x7f07002b;
        public static final int advise_complaint_editText1_height=0x7f0700e7;
        public static final int advise_complaint_editText1_marginTop=0x7f0700e8;
        public static final int advise_complaint_editText1_padding=0x7f0700e9;
        public static final int advise_complaint_button1_height=0x7f0700ea;
        public static final int advise_complaint_button1_marginLeft=0x7f0700eb;
        public static final int advise_complaint_button1_marginRight=0x7f0700ec;
        public static final int advise_complaint_button1_marginTop=0x7f0700ed;

        public static final int appoint_item_TextView_margin_top = 0x7f070021;
        public static final int appoint_item_TextSize = 0x7f070022;
        public static final int appoint_layout_margin = 0x7f070003;
        public static final int appoint_item_margin_left = 0x7f07000f;
        public static final int appoint_item_margin_right = 0x7f07000d;
        public static final int appoint_item_margin_top = 0x7f07000e;
        public static final int appoint_listview_dividerHeight = 0x7f070007;
        public static final int appoint_item_height = 0x7f07000c;

        public static final int appoint_listview_item_appointBtn_marginButton = 0x7f07001a;
        public static final int appoint_listview_item_appointBtn_marginRight = 0x7f07001b;
        public static final int appoint_listview_item_appointBtn_height = 0x7f070019;
        public static final int appoint_listview_item_appointBtn_width = 0x7f070018;
        public static final int appoint_listview_item_iv_height = 0x7f070011;
        public static final int appoint_listview_item_iv_marginLeft = 0x7f070012;
        public static final int appoint_listview_item_iv_marginTop = 0x7f070013;
        public static final int appoint_listview_item_iv_width = 0x7f070010;
        public static final int appoint_listview_item_itemLayout_width = 0x7f07000b;
        public static final int appoint_listview_item_textView4_marginButton = 0x7f070015;
        public static final int appoint_listview_item_textView5_marginRight = 0x7f070017;
        public static final int appoint_listview_item_textView5_marginTop = 0x7f070016;
        public static final int appoint_listview_item_tv_drive_name_marginTop = 0x7f070014;

        public static final int appoint_listview_marginTop =0x7f070008;

        public static final int tickets_item_button_height = 0x7f07005a;
        public static final int appoint_listview_item_tv_time_show_marginLeft = 0x7f070009;
        public static final int appoint_listview_item_tv_today_marginLeft = 0x7f07000a;
        public static final int appoint_listview_item_score_TextSize = 0x7f07001f;
        public static final int appoint_listview_item_score_marginLeft = 0x7f07001e;
        public static final int appoint_listview_item_score_pading = 0x7f070020;

        public static final int appoint_listview_item_starImage1_marginLeft = 0x7f07001d;
        public static final int appoint_listview_item_starImage1_marginTop = 0x7f07001c;

        public static final int appoint_pop_orderItemLayout_height = 0x7f070030;
        public static final int register_getCodeBtn_width = 0x7f070081;
        public static final int register_getCodeBtn_height = 0x7f070082;
        public static final int register_register_r_height = 0x7f070087;
        public static final int register_imageView1_marginLeft = 0x7f070079;
        public static final int register_imageView3_marginLeft = 0x7f070085;

        public static final int register_textView2_marginTop = 0x7f07008b;

        public static final int Comfirm_dialog_textSize = 0x7f07002f;

        public static final int app_item_lv_marginButton = 0x7f070025;

        public static final int app_item_lv_marginLeft = 0x7f070024;
        public static final int app_item_lv_width = 0x7f070026;
        public static final int app_item_view_marginLeft = 0x7f070023;

        public static final int confirm_dialog_LinearLayout7_height = 0x7f07006f;
        public static final int confirm_dialog_LinearLayout7_marginTop= 0x7f07006d;
        public static final int confirm_dialog_LinearLayout7_width= 0x7f07006e;
        public static final int confirm_dialog_dialog_message_marginBottom= 0x7f07006c;
        public static final int confirm_dialog_dialog_title_marginTop = 0x7f07006b;

        public static final int image_item_height = 0x7f07004c;

        public static final int image_margin_bottom =0x7f07004b;
        public static final int image_margin_left =0x7f07004a;
        public static final int image_margin_top =0x7f070049;


        public static final int login_forget_password_marginTop = 0x7f070077;
        public static final int login_register_marginTop = 0x7f070073;
        public static final int login_register_height = 0x7f070076;
        public static final int login_register_marginLeft = 0x7f070074;
        public static final int login_register_marginRight = 0x7f070075;

        public static final int login_textView1_marginLeft = 0x7f070072;
        public static final int login_textView1_marginTop = 0x7f070071;

        public static final int login_textView2_marginTop = 0x7f070070;
        public static final int login_username_marginLeft = 0x7f070078;

        public static final int order_detail_TextView_marginLeft = 0x7f0700f8;
        public static final int order_detail_myPositon_width = 0x7f0700f1;
        public static final int order_detail_LinearLayout_marginButton = 0x7f0700f7;
        public static final int order_detail_bg_go_on_height = 0x7f0700f6;
        public static final int order_detail_myPositon_height = 0x7f0700f2;
        public static final int order_detail_bg_go_on_width = 0x7f0700f5;
        public static final int order_detail_bg_pull_in_height = 0x7f0700f4;
        public static final int order_detail_bg_pull_in_width = 0x7f0700f3;

        public static final int order_item_LinearLayout3_marginTop = 0x7f070041;
        public static final int order_item_TextView_marginTop = 0x7f07003c;
        public static final int order_item_car_number_width = 0x7f070039;
        public static final int order_item_direction_marginLeft = 0x7f070037;
        public static final int order_item_direction_marginRight = 0x7f070038;
        public static final int order_item_driver_marginTop = 0x7f070040;
        public static final int order_item_driverimage_height = 0x7f070043;
        public static final int order_item_driverimage_width = 0x7f070042;
        public static final int order_item_height = 0x7f070034;
        public static final int order_item_imageDriver_marginLeft = 0x7f070046;
        public static final int order_item_linearLayout2_marginRight = 0x7f07003e;
        public static final int order_item_linearLayout_marginleft = 0x7f07003d;
        public static final int order_item_ll_repeat_img_marginLeft = 0x7f07003a;
        public static final int order_item_ll_repeat_img_marginRight = 0x7f07003b;
        public static final int order_item_margin_bottom = 0x7f070036;
        public static final int order_item_margin_right = 0x7f070035;
        public static final int order_item_margin_ud = 0x7f070032;
        public static final int order_item_stationName_textSize = 0x7f070047;
        public static final int order_item_textSize = 0x7f070044;
        public static final int order_item_textSize2 = 0x7f070045;
        public static final int order_item_width = 0x7f070048;

        public static final int order_iten_orderItemLayout_width = 0x7f070031;

        public static final int order_listview_dividerHeight = 0x7f070027;
        public static final int order_listview_margin = 0x7f070028;
        public static final int title_size = 0x7f070029;
        public static final int person_margin_top = 0x7f07002c;
        public static final int pic_item_margin_lr = 0x7f07002e;

        public static final int point_mangerment_imageView1_marginBottom = 0x7f0700df;
        public static final int point_mangerment_imageView2_height = 0x7f0700e5;
        public static final int point_mangerment_imageView2_marginBottom = 0x7f0700e3;
        public static final int point_mangerment_imageView2_width = 0x7f0700e4;
        public static final int point_mangerment_point_me_marginTop = 0x7f0700e6;
        public static final int point_mangerment_rl_1_height = 0x7f0700de;
        public static final int point_mangerment_textView1_marginTop = 0x7f0700e0;
        public static final int point_mangerment_textView2_marginTop = 0x7f0700e1;
        public static final int point_mangerment_user_name_marginTop = 0x7f0700e2;

        public static final int popu_picker_time_LinearLayout1_pading = 0x7f070067;
        public static final int popu_picker_time_LinearLayout2_marginLeft = 0x7f070068;

        public static final int popu_picker_time_tv1_margin = 0x7f070062;
        public static final int popu_picker_time_tv1_textSize = 0x7f070063;
        public static final int popu_picker_time_tv2_textSize = 0x7f070064;
        public static final int popu_picker_time_tv3_margin = 0x7f070065;
        public static final int popu_picker_time_tv3_textSize = 0x7f070066;
        public static final int register_LinearLayout3_marginTop = 0x7f07007a;
        public static final int register_LinearLayout4_marginTop = 0x7f07007d;
        public static final int register_LinearLayout5_marginTop = 0x7f070084;
        public static final int register_LinearLayout6_marginButton = 0x7f07008a;
        public static final int register_codeEditText_marginLeft = 0x7f070080;
        public static final int register_getCodeBtn_marginRight = 0x7f070083;

        public static final int register_imageView2_marginLeft = 0x7f07007b;
        public static final int register_imageView4_marginLeft = 0x7f07007e;
        public static final int register_codeEditText_width = 0x7f07007f;

        public static final int register_passwordEditText_marginLeft = 0x7f070086;
        public static final int register_phoneEditText_marginLeft = 0x7f07007c;
        public static final int register_register_r_marginLeft = 0x7f070088;
        public static final int register_register_r_marginRight = 0x7f070089;
        
        public static final int score_text_size = 0x7f07005f;
        public static final int small_text_size = 0x7f07005d;
        public static final int bottom_text_size = 0x7f070061;
        public static final int car_number_text_size = 0x7f070059;
        public static final int name_text_size = 0x7f07004e;
        public static final int time_text_size = 0x7f07004d;
        public static final int username_text_size = 0x7f070060;

        public static final int detail_info = 0x7f07005b;
        public static final int detail_info_margin_lr = 0x7f07005c;
        public static final int order_detail_margin_right = 0x7f07003f;
        public static final int order_detail_space = 0x7f07005e;
        public static final int order_stop_size=0x7f07002a;


        public static final int tour_end_carNO_TextSize = 0x7f0700b8;
        public static final int tour_end_carNO_marginLeft = 0x7f0700b7;
        public static final int tour_end_driverName_TextSize = 0x7f0700ba;
        public static final int tour_end_driverName_marginRight = 0x7f0700b9;
        public static final int tour_end_driverNO_TextSize = 0x7f0700b5;
        public static final int tour_end_driverNO_marginLeft = 0x7f0700b6;
        public static final int tour_end_driverNO_marginTop = 0x7f0700b4;
        public static final int tour_end_evaluation_driver_marginTop = 0x7f0700af;
        public static final int tour_end_free_TextSize = 0x7f0700a9;
        public static final int tour_end_free_marginTop = 0x7f0700aa;
        public static final int tour_end_point__TextSize = 0x7f0700ac;
        public static final int tour_end_point__marginTop = 0x7f0700ab;
        public static final int tour_end_point_current_TextSize = 0x7f0700ae;
        public static final int tour_end_point_current_marginRight = 0x7f0700ad;
        public static final int tour_end_ratingBar_marginTop = 0x7f0700b1;
        public static final int tour_end_ratingBar_minHeight = 0x7f0700b2;
        public static final int tour_end_ratingBar_minWidth = 0x7f0700b3;
        public static final int tour_end_textView1_TextSize = 0x7f0700a6;
        public static final int tour_end_textView1_marginTop = 0x7f0700a5;
        public static final int tour_end_textView3_TextSize = 0x7f0700a8;
        public static final int tour_end_textView3_marginTop = 0x7f0700a7;
        public static final int tour_end_tour_driver_marginTop = 0x7f0700a4;
        public static final int tour_end_tour_staus_height = 0x7f0700d6;
        public static final int tour_end_tour_staus_marginButton = 0x7f0700d7;
        public static final int tour_end_view1_height = 0x7f0700c9;
        public static final int tour_end_view1_marginButton = 0x7f0700cb;
        public static final int tour_end_view1_marginLeft = 0x7f0700ca;
        public static final int tour_end_view1_width = 0x7f0700c8;
        public static final int tour_end_view3_height = 0x7f0700cd;
        public static final int tour_end_view3_marginButton = 0x7f0700cf;
        public static final int tour_end_view3_marginLeft = 0x7f0700ce;
        public static final int tour_end_view3_width = 0x7f0700cc;
        public static final int tour_end_view4_height = 0x7f0700d1;
        public static final int tour_end_view4_marginTop = 0x7f0700d2;
        public static final int tour_end_view4_width = 0x7f0700d0;
        public static final int tour_end_view5_height = 0x7f0700d4;
        public static final int tour_end_view5_marginLeft = 0x7f0700d5;
        public static final int tour_end_view5_width = 0x7f0700d3;
        public static final int tour_end_view_height = 0x7f0700c6;
        public static final int tour_end_view_marginLeft = 0x7f0700c7;
        public static final int tour_end_view_width = 0x7f0700c5;

        public static final int person_info_item_height = 0x7f07004f;
        public static final int person_info_item_height_pic = 0x7f070050;
        public static final int person_info_item_space = 0x7f070051;

        
        public static final int person_info_text_size = 0x7f070052;
        public static final int person_info_item_space2 = 0x7f070053;

        public static final int time_result_tips_padding = 0x7f070058;
        public static final int time_result_LinearLayout1_margin = 0x7f070054;
        public static final int time_result_LinearLayout2_marginLeft = 0x7f070055;
        public static final int time_result_LinearLayout2_marginRight = 0x7f070057;
        public static final int time_result_LinearLayout2_marginTop = 0x7f070056;

        public static final int tour_end_tour_start_half_1_marginRight = 0x7f0700bb;
        public static final int tour_end_tour_start_half_1_marginTop = 0x7f0700bc;
        public static final int tour_end_tour_start_half_2_marginRight = 0x7f0700bd;
        public static final int tour_end_tour_start_half_2_marginTop = 0x7f0700be;
        public static final int tour_end_tour_start_half_3_marginRight = 0x7f0700bf;
        public static final int tour_end_tour_start_half_3_marginTop = 0x7f0700c0;
        public static final int tour_end_tour_start_half_4_marginRight = 0x7f0700c1;
        public static final int tour_end_tour_start_half_4_marginTop = 0x7f0700c2;
        public static final int tour_end_tour_start_half_5_marginRight = 0x7f0700c3;
        public static final int tour_end_tour_start_half_5_marginTop = 0x7f0700c4;

        public static final int widget_height = 0x7f07002d;

        public static final int head_leftBtnLayout_marginLeft = 0x7f070000;
        public static final int head_rightBtn_marginRight = 0x7f070001;
        public static final int header_height = 0x7f070002;
        public static final int top_btn_layout_btn_width = 0x7f070004;
        public static final int top_btn_layout_btn_margin_Right = 0x7f070006;
        public static final int top_btn_layout_btn_height = 0x7f070005;

        public static final int tour_end_evaluation_driver_TextSize = 0x7f0700b0;

        public static final int order_item_margin_lr = 0x7f070033;

        public static final int version_dialog_margin = 0x7f070102;
        public static final int version_dialog_width = 0x7f070103;
        public static final int version_dialog_height = 0x7f070104;
        public static final int setting_item_height = 0x7f0700f9;
        public static final int setting_space = 0x7f0700fa;

        public static final int setting_margin_bottom = 0x7f0700fb;
        public static final int setting_margin_top = 0x7f0700fc;
        public static final int setting_margin_top_small = 0x7f0700fd;
        public static final int setting_personPhoto_widthAndHeight = 0x7f0700fe;

        public static final int setting_ImageView1_marginRigh = 0x7f0700ff;
        public static final int setting_ImageView2_marginLeft = 0x7f070100;
        public static final int setting_personInfoLayout_marginTop = 0x7f070101;

        public static final int share_widthAndHeight =0x7f0700ee;
        public static final int share_layoutHeight =0x7f0700ef;
        public static final int share_margint =0x7f0700f0;

        public static final int person_dialog_LinearLayout_width = 0x7f0700dc;
        public static final int person_dialog_LinearLayout_height = 0x7f0700dd;

        public static final int person_dialog_person_edit_paddingLeft = 0x7f0700db;
        public static final int person_dialog_person_title_marginTop = 0x7f0700d8;
        public static final int person_dialog_person_edit_marginTop = 0x7f0700d9;
        public static final int person_dialog_person_edit_height = 0x7f0700da;

        public static final int deloder_popup_TextView1_width = 0x7f070069;
        public static final int deloder_popup_TextView2_width = 0x7f07006a;
    }
    public static final class string {
        public static final int about_me = 0x7f090024;
        public static final int action_settings = 0x7f090000;
        public static final int advise_hint =0x7f09002a;
        public static final int age=0x7f090017;
        public static final int app_name = 0x7f090001;
        public static final int appoint = 0x7f090006;
        public static final int appoint_tickets =0x7f090027;
        public static final int back = 0x7f090003;
        public static final int cancel = 0x7f090004;
        public static final int company=0x7f090019;
        public static final int complain = 0x7f090023;
        public static final int email=0x7f090016;
        public static final int female = 0x7f09001e;
        public static final int find = 0x7f090009;
        public static final int forget_password = 0x7f090010;
        public static final int idcard=0x7f09001c;
        public static final int industry=0x7f090018;
        public static final int installed_wx =0x7f09002c;
        public static final int left_button=0x7f09000c;
        public static final int login = 0x7f090012;
        public static final int logout = 0x7f090025;
        public static final int male = 0x7f09001d;


        public static final int me = 0x7f090008;
        public static final int my_order = 0x7f090021;
        public static final int name = 0x7f09001b;

        public static final int person_photo=0x7f09001a;
        public static final int no_install_wx =0x7f09002b;


        public static final int ok = 0x7f090005;
        public static final int password=0x7f09000f;
        public static final int person_info = 0x7f090020;
        public static final int please_input_password = 0x7f090014;
        public static final int please_input_username = 0x7f090013;

        public static final int register = 0x7f090011;
        public static final int report=0x7f090029;
        public static final int request_code = 0x7f090026;
        public static final int right_button = 0x7f09000b;
        public static final int score_manager = 0x7f09001f;
        public static final int sex= 0x7f090015;
        public static final int spin_prompt = 0x7f090028;

        public static final int tickets = 0x7f090007;


        public static final int title = 0x7f09000a;
        public static final int to_update = 0x7f090022;
        public static final int user = 0x7f090002;
        public static final int userimg=0x7f09000d;
        public static final int username=0x7f09000e;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int MyDialog = 0x7f0a0001;
        public static final int NPWidget = 0x7f0a0003;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0a0006;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0a0005;
        public static final int NPWidget_NumberPicker = 0x7f0a0004;

        public static final int appolistDialog = 0x7f0a0002;


        public static final int SampleTheme = 0x7f0a0007;
        public static final int SampleTheme_Light = 0x7f0a0008;
    }
    public static final class styleable {
        public static final int[] NumberPicker = {
            0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c
        };
        public static final int NumberPicker_divider = 10;
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int[] SlidingMenu = {
            0x7f010000
        };
        public static final int SlidingMenu_rightPadding = 0;
    }
}
