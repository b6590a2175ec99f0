package network.eph.ephemnetadmin;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int accent_dark = 2131034138;
        public static int white = 2131034887;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165330;
        public static int ic_launcher_foreground = 2131165331;
        private drawable() {}
    }

    public static final class id {
        public static int action_delete = 2131230777;
        public static int action_edit = 2131230779;
        public static int add_agent_fab = 2131230790;
        public static int add_domain_fab = 2131230791;
        public static int agent_label = 2131230792;
        public static int agent_list = 2131230793;
        public static int agent_url = 2131230794;
        public static int domain_list = 2131230864;
        public static int domain_name = 2131230865;
        public static int empty_message = 2131230881;
        public static int error_message = 2131230886;
        public static int error_view = 2131230887;
        public static int error_view_action = 2131230888;
        public static int error_view_message = 2131230889;
        public static int input_domain = 2131230931;
        public static int input_label = 2131230932;
        public static int input_owner_token = 2131230933;
        public static int input_password = 2131230934;
        public static int input_url = 2131230935;
        public static int input_username = 2131230936;
        public static int open_agents_button = 2131231029;
        public static int open_domains_button = 2131231030;
        public static int open_portal_button = 2131231031;
        public static int options_button = 2131231046;
        public static int progress_bar = 2131231065;
        public static int save_button = 2131231079;
        public static int toolbar = 2131231171;
        public static int web_view = 2131231198;
        private id() {}
    }

    public static final class layout {
        public static int activity_add_agent = 2131427356;
        public static int activity_add_domain = 2131427357;
        public static int activity_agent_list = 2131427358;
        public static int activity_agent_webview = 2131427359;
        public static int activity_domain_list = 2131427360;
        public static int activity_main = 2131427361;
        public static int item_agent = 2131427380;
        public static int item_domain = 2131427381;
        private layout() {}
    }

    public static final class menu {
        public static int row_options_menu = 2131558400;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }

    public static final class string {
        public static int action_delete = 2131755035;
        public static int action_edit = 2131755036;
        public static int action_edit_credentials = 2131755037;
        public static int action_save = 2131755038;
        public static int action_try_again = 2131755039;
        public static int action_update = 2131755040;
        public static int add_agent_fab = 2131755041;
        public static int add_agent_title = 2131755042;
        public static int add_domain_fab = 2131755043;
        public static int add_domain_title = 2131755044;
        public static int app_name = 2131755046;
        public static int edit_agent_title = 2131755065;
        public static int edit_domain_title = 2131755066;
        public static int empty_domains_message = 2131755067;
        public static int empty_list_message = 2131755068;
        public static int error_cannot_reach = 2131755070;
        public static int error_invalid_url = 2131755072;
        public static int error_missing_domain_fields = 2131755073;
        public static int error_missing_fields = 2131755074;
        public static int error_wrong_credentials = 2131755075;
        public static int label_domain = 2131755082;
        public static int label_domain_hint = 2131755083;
        public static int label_label = 2131755084;
        public static int label_label_hint = 2131755085;
        public static int label_owner_token = 2131755086;
        public static int label_password = 2131755087;
        public static int label_url = 2131755088;
        public static int label_url_hint = 2131755089;
        public static int label_username = 2131755090;
        public static int label_username_hint = 2131755091;
        public static int my_domains_hint = 2131755192;
        public static int open_owner_portal = 2131755193;
        public static int row_options = 2131755199;
        public static int section_my_agents = 2131755204;
        public static int section_my_domains = 2131755205;
        private string() {}
    }

    public static final class style {
        public static int Theme_App_Starting = 2131821074;
        public static int Theme_EphemNetAgentAdmin = 2131821103;
        private style() {}
    }
}
