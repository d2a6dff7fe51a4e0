mod crm;
use rpos_core::*;

fn q(from: &str, to: &str, person: &str, group: &str) -> ActivityLogQuery {
    ActivityLogQuery {
        search: "".into(),
        sort: "".into(),
        order: "".into(),
        limit: 0,
        offset: 0,
        start_date: from.into(),
        end_date: to.into(),
        person: person.into(),
        group: group.into(),
    }
}

#[test]
fn activity_log_rules() {
    let now = || "2026-01-06 18:00:00".to_string();
    let cashier = shop::open_activity_log(&crm::shop("al1", 1)).unwrap();
    assert!(matches!(
        activity_log::screen(&cashier, now()),
        Err(PosException::NoPermission { .. })
    ));
    let a = shop::open_activity_log(&crm::shop("al", 104)).unwrap();
    // The day's sales, newest first; a sale's own stock moves are not listed twice.
    let l = activity_log::list(&a, q("", "", "", "sales"), now()).unwrap();
    let ids: Vec<_> = l.rows.iter().map(|r| r.record.as_str()).collect();
    assert_eq!(ids, ["POS 3", "POS 1", "POS 2"]);
    assert_eq!(l.rows[1].action, "Held");
    assert!(l.groups.iter().any(|g| g.group == "cashups"));
    // Narrowed to one person: the manager's expense only.
    let l = activity_log::list(&a, q("2026-01-06", "2026-01-05", "3", ""), now()).unwrap();
    assert_eq!(l.total, 2);
    assert_eq!(l.start_date, "2026-01-05");
    let csv = activity_log::export_csv(&a, q("2026-01-05", "2026-01-06", "", ""), now()).unwrap();
    assert_eq!(csv.text.lines().count() as i64, csv.rows + 1);
    assert!(csv.text.contains("Opening stock"));
}

#[test]
fn sign_ins_and_edits_are_recorded_with_who_and_before_after() {
    let now = || "2026-01-06 18:00:00".to_string();
    let s = crm::shop("al-rec", 104);
    let a = shop::open_activity_log(&s).unwrap();
    let all = |group: &str| {
        activity_log::list(&a, q("1969-12-31", "2100-01-01", "104", group), now()).unwrap()
    };
    let l = all("employees");
    assert!(l
        .rows
        .iter()
        .any(|r| r.action_key == "employees_login_info" && r.person == "Test Owner"));
    // Stamped in the shop's time (Asia/Manila, UTC+8), whatever the device's zone: signed in at 1000.
    assert_eq!(l.rows.last().unwrap().at, "1970-01-01 08:16:40");
    // An edit through the module's own session: the row's before and after, and the fields changed.
    let f = ExpenseCategoryFields {
        category_name: "Power".into(),
        category_description: "Electricity and water".into(),
    };
    expense_categories::save(&shop::open_expense_categories(&s).unwrap(), Some(1), f).unwrap();
    let r = &all("expenses_categories").rows[0];
    assert_eq!(
        (r.action.as_str(), r.record.as_str(), r.summary.as_str()),
        ("Edit", "Power", "Power · category_name")
    );
    assert!(r
        .before_json
        .as_ref()
        .unwrap()
        .contains("\"category_name\":\"Utilities\""));
    assert!(r
        .after_json
        .as_ref()
        .unwrap()
        .contains("\"category_name\":\"Power\""));
    // A setting saved over its old value is an edit of it, not a new one.
    settings::set_switch(
        &shop::open_settings(&s).unwrap(),
        "clock".into(),
        false,
        now(),
    )
    .unwrap();
    let r = &all("config").rows[0];
    assert_eq!(r.action_key, "rpos_activity_edit");
    assert_eq!(
        r.before_json.as_deref(),
        Some(r#"{"key":"timeclock_enable","value":"1"}"#)
    );
    assert_eq!(
        r.after_json.as_deref(),
        Some(r#"{"key":"timeclock_enable","value":"0"}"#)
    );
}
