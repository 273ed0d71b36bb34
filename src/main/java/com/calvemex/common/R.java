package com.calvemex.common;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int shape_gradient = 2131165525;

    private drawable() {}
  }

  public static final class id {
    public static final int fragment_container = 2131230973;

    public static final int title_bar = 2131231372;

    private id() {}
  }

  public static final class layout {
    public static final int common_activity_fragment = 2131427371;

    public static final int title_bar = 2131427494;

    private layout() {}
  }

  public static final class string {
    public static final int account_been_frozen = 2131689499;

    public static final int account_been_null = 2131689500;

    public static final int account_been_registered = 2131689501;

    public static final int account_has_been_frozen = 2131689502;

    public static final int account_no_password = 2131689503;

    public static final int account_password_error = 2131689504;

    public static final int account_regist_fail = 2131689505;

    public static final int code_null = 2131689520;

    public static final int connect_fail = 2131689521;

    public static final int data_center_connection_error = 2131689522;

    public static final int data_center_existent = 2131689523;

    public static final int default_family_cannot_deleted = 2131689524;

    public static final int device_already_shared_user = 2131689526;

    public static final int device_not_exist = 2131689527;

    public static final int device_overshared_10_users = 2131689528;

    public static final int distribution_failure = 2131689529;

    public static final int download_link_error = 2131689530;

    public static final int email_bind_success = 2131689531;

    public static final int emial_already_regist = 2131689532;

    public static final int emial_null = 2131689533;

    public static final int file_cannot_be_empty = 2131689539;

    public static final int file_not_found = 2131689540;

    public static final int image_format_error = 2131689544;

    public static final int interface_verification_failed = 2131689545;

    public static final int intnert_error = 2131689546;

    public static final int link_code_error = 2131689557;

    public static final int link_create_fail = 2131689558;

    public static final int link_invalid = 2131689559;

    public static final int login_errors_more = 2131689561;

    public static final int login_not = 2131689562;

    public static final int maximum_rooms_64 = 2131689601;

    public static final int meeting_send_count_max = 2131689602;

    public static final int meeting_send_failed = 2131689603;

    public static final int need_manually_delete_device = 2131689684;

    public static final int network_unavailable = 2131689685;

    public static final int nickname_modify_fail = 2131689686;

    public static final int no_erification_code_sent = 2131689687;

    public static final int no_family_found = 2131689688;

    public static final int no_permission_access = 2131689689;

    public static final int no_room_found = 2131689690;

    public static final int not_valid_picture = 2131689691;

    public static final int number_format_error = 2131689693;

    public static final int ota_upgrade_fail = 2131689694;

    public static final int params_error = 2131689695;

    public static final int parsing_error = 2131689696;

    public static final int password_modify_fail = 2131689697;

    public static final int phone_bind_another_user = 2131689703;

    public static final int phone_format_error = 2131689704;

    public static final int phone_modify_fail = 2131689705;

    public static final int phone_not_bind = 2131689706;

    public static final int product_info_not_found = 2131689707;

    public static final int request_error = 2131689709;

    public static final int requests_too_frequent = 2131689710;

    public static final int retry = 2131689711;

    public static final int send_msg_max = 2131689718;

    public static final int shared_device_message_expired = 2131689720;

    public static final int sharing_users_cannot_add = 2131689721;

    public static final int system_error = 2131689726;

    public static final int token_invalidation = 2131690118;

    public static final int unknown_error = 2131690120;

    public static final int upload_file_too_large = 2131690124;

    public static final int user_not_found = 2131690125;

    public static final int verification_code_error = 2131690126;

    public static final int verification_code_send = 2131690127;

    public static final int verification_code_send_error = 2131690128;

    public static final int verification_code_send_fail = 2131690129;

    public static final int verification_code_send_frequently = 2131690130;

    private string() {}
  }
}
