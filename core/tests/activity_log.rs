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
