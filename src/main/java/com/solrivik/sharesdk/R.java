package com.solrivik.sharesdk;

public final class R {
  public static final class drawable {
    public static final int ssdk_auth_title_back = 0x7f0200b6;

    public static final int ssdk_oks_classic_check_checked = 0x7f0200b7;

    public static final int ssdk_oks_classic_check_default = 0x7f0200b8;

    public static final int ssdk_oks_classic_platform_cell_back = 0x7f0200b9;

    public static final int ssdk_oks_classic_progressbar = 0x7f0200ba;

    public static final int ssdk_oks_ptr_ptr = 0x7f0200bb;

    public static final int ssdk_title_div = 0x7f0200bc;
    
    public static final int ssdk_oks_classic_platfrom_cell_back_nor = 0x7f0200c5;
    
    public static final int ssdk_oks_classic_platfrom_cell_back_sel = 0x7f0200c6;
    
    public static final int btn_login_qq = 0x7f020058;
    
    public static final int btn_login_quan = 0x7f020059;

    public static final int btn_login_qzone = 0x7f02005a;
    
    public static final int btn_login_wechat = 0x7f02005b;
    
    public static final int btn_login_weibo = 0x7f02005c;
  }
  public static final class string {
    public static final int ssdk_alipay_client_inavailable = 0x7f0600ae;

    public static final int ssdk_baidutieba_client_inavailable = 0x7f0600af;

    public static final int ssdk_facebookmessenger_client_inavailable = 0x7f0600b0;

    public static final int ssdk_google_plus_client_inavailable = 0x7f0600b1;

    public static final int ssdk_instagram_client_inavailable = 0x7f0600b2;

    public static final int ssdk_instapager_email_or_password_incorrect = 0x7f0600b3;

    public static final int ssdk_instapager_login_html = 0x7f0600b4;

    public static final int ssdk_instapaper_email = 0x7f0600b5;

    public static final int ssdk_instapaper_login = 0x7f0600b6;

    public static final int ssdk_instapaper_logining = 0x7f0600b7;

    public static final int ssdk_instapaper_pwd = 0x7f0600b8;

    public static final int ssdk_kakaostory_client_inavailable = 0x7f0600b9;

    public static final int ssdk_kakaotalk_client_inavailable = 0x7f0600ba;

    public static final int ssdk_laiwang_client_inavailable = 0x7f0600bb;

    public static final int ssdk_line_client_inavailable = 0x7f0600bc;

    public static final int ssdk_mingdao_share_content = 0x7f0600bd;

    public static final int ssdk_oks_cancel = 0x7f0600be;

    public static final int ssdk_oks_confirm = 0x7f0600bf;

    public static final int ssdk_oks_contacts = 0x7f0600c0;

    public static final int ssdk_oks_multi_share = 0x7f0600c1;

    public static final int ssdk_oks_pull_to_refresh = 0x7f0600c2;

    public static final int ssdk_oks_refreshing = 0x7f0600c3;

    public static final int ssdk_oks_release_to_refresh = 0x7f0600c4;

    public static final int ssdk_oks_share = 0x7f0600c5;

    public static final int ssdk_oks_share_canceled = 0x7f0600c6;

    public static final int ssdk_oks_share_completed = 0x7f0600c7;

    public static final int ssdk_oks_share_failed = 0x7f0600c8;

    public static final int ssdk_oks_sharing = 0x7f0600c9;

    public static final int ssdk_pinterest_client_inavailable = 0x7f0600ca;

    public static final int ssdk_qq = 0x7f0600cb;

    public static final int ssdk_qq_client_inavailable = 0x7f0600cc;

    public static final int ssdk_qzone = 0x7f0600cd;

    public static final int ssdk_share_to_mingdao = 0x7f0600ce;

    public static final int ssdk_share_to_qq = 0x7f0600cf;

    public static final int ssdk_share_to_qzone = 0x7f0600d0;

    public static final int ssdk_share_to_qzone_default = 0x7f0600d1;

    public static final int ssdk_shortmessage = 0x7f0600d2;

    public static final int ssdk_sinaweibo = 0x7f0600d3;

    public static final int ssdk_use_login_button = 0x7f0600d4;

    public static final int ssdk_website = 0x7f0600d5;

    public static final int ssdk_wechat = 0x7f0600d6;

    public static final int ssdk_wechat_client_inavailable = 0x7f0600d7;

    public static final int ssdk_wechatfavorite = 0x7f0600d8;

    public static final int ssdk_wechatmoments = 0x7f0600d9;

    public static final int ssdk_weibo_oauth_regiseter = 0x7f0600da;

    public static final int ssdk_weibo_upload_content = 0x7f0600db;

    public static final int ssdk_whatsapp_client_inavailable = 0x7f0600dc;

    public static final int ssdk_yixin_client_inavailable = 0x7f0600dd;
  }
}
