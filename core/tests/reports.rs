mod crm;
use rpos_core::*;

fn q(report: &str, token: i64, sort: &str, order: &str) -> ReportRowsQuery {
    ReportRowsQuery {
        token,
        report: report.into(),
        segments: vec!["2026-01-06".into(), "2026-01-06".into(), "".into()],
        sort: sort.into(),
        order: order.into(),
        sorts: "".into(),
        limit: 0,
        offset: 0,
    }
}

#[test]
fn report_rules() {
    let now = || "2026-01-06 18:00:00".to_string();
    // Cashiers hold no reports.
    let cashier = shop::open_reports(&crm::shop("rp1", 1)).unwrap();
    assert!(reports::screen(&cashier).is_err());
    let r = shop::open_reports(&crm::shop("rp2", 104)).unwrap();
    let seg = vec!["2026-01-06".to_string(), "2026-01-06".into(), "".into()];
    let page = reports::open(&r, "sales_summary".into(), seg, now()).unwrap();
    assert!(page.refused.is_none() && page.total_rows == 1);
    // Completed sales only: 80 + 120; the held sale is left out.
    let total = page.summary.iter().find(|s| s.key == "total").unwrap();
    assert_eq!(total.value, "₱200.00");
    let lines = reports::lines(&r, page.token, "2026-01-06".into()).unwrap();
    assert_eq!(lines.rows.len(), 2);
    // By item, sorted by quantity descending: 3 of item 3, then 2 of item 1.
    let rows = reports::rows(&r, q("sales_by_item", 0, "quantity", "desc"), now()).unwrap();
    assert!(rows.fresh && rows.sorted);
    assert_eq!(
        rows.rows.iter().map(|x| x.uid.as_str()).collect::<Vec<_>>(),
        ["3", "1"]
    );
    let pay = reports::rows(&r, q("sales_by_payment", 0, "", ""), now()).unwrap();
    assert_eq!(pay.rows.len(), 2);
    assert!(reports::open(&r, "nope".into(), vec![], now())
        .unwrap()
        .refused
        .is_some());
}
