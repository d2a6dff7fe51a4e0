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
    let page = reports::open(&r, "summary_sales".into(), seg, now()).unwrap();
    assert!(page.refused.is_none() && page.total_rows == 1);
    // Completed sales only: 80 + 120; the held sale is left out.
    let total = page.summary.iter().find(|s| s.key == "total").unwrap();
    assert_eq!(total.value, "₱200.00");
    let lines = reports::lines(&r, page.token, "2026-01-06".into()).unwrap();
    assert_eq!(lines.rows.len(), 2);
    // By item, sorted by quantity descending: 3 of item 3, then 2 of item 1.
    let rows = reports::rows(&r, q("summary_items", 0, "quantity", "desc"), now()).unwrap();
    assert!(rows.fresh && rows.sorted);
    assert_eq!(
        rows.rows.iter().map(|x| x.uid.as_str()).collect::<Vec<_>>(),
        ["3", "1"]
    );
    let pay = reports::rows(&r, q("summary_payments", 0, "", ""), now()).unwrap();
    assert_eq!(pay.rows.len(), 2);
    assert_eq!(pay.rows[0].cells, ["Cash", "1", "₱80.00"]);
    // Low stock: only the bread, 15 against its reorder level of 20.
    let low = reports::rows(&r, q("inventory_low", 0, "", ""), now()).unwrap();
    assert_eq!(
        low.rows.iter().map(|x| x.uid.as_str()).collect::<Vec<_>>(),
        ["3-1"]
    );
    assert!(reports::open(&r, "nope".into(), vec![], now())
        .unwrap()
        .refused
        .is_some());
}

/// Each area's report, from the test shop's sales, taxes, receivings, expenses and stock.
#[test]
fn area_reports_and_views() {
    let now = || "2026-01-06 18:00:00".to_string();
    let r = shop::open_reports(&crm::shop("rp3", 104)).unwrap();
    let c = rusqlite::Connection::open(&r.shop.file).unwrap();
    c.execute_batch(
        "INSERT INTO receivings (receiving_time, supplier_id, employee_id, mode, total, source) VALUES
         ('2026-01-06 15:00:00', 301, 112, 'receive', 24000, 1), ('2026-01-06 16:00:00', NULL, 112, 'requisition', 9000, 1);",
    )
    .unwrap();
    let rows = |report: &str, start: &str| {
        let mut q = q(report, 0, "", "");
        q.segments[0] = start.into();
        reports::rows(&r, q, now()).unwrap()
    };
    let cells = |report: &str, start: &str| rows(report, start).rows.into_iter().map(|x| x.cells);
    let uids = |report: &str, start: &str| rows(report, start).rows.into_iter().map(|x| x.uid);
    // The walk-in's ₱80 and Reyes Trading's ₱120, with their profit.
    let buyers: Vec<_> = cells("summary_customers", "2026-01-06").collect();
    assert_eq!(buyers[0], ["", "1", "₱80.00", "₱21.00"]);
    assert_eq!(buyers[1], ["Reyes Trading", "1", "₱120.00", "₱30.00"]);
    let seller = cells("summary_employees", "2026-01-06").next().unwrap();
    assert_eq!(seller[1..], ["2", "₱200.00", "₱51.00"]);
    // 12% VAT inside the prices, line by line as the register rounds it: 2.14 + 6.43 + 12.86.
    let vat = cells("summary_taxes", "2026-01-06").next().unwrap();
    assert_eq!(vat, ["VAT", "12", "₱200.00", "₱21.43"]);
    // Only the delivery from a supplier counts; the requisition is no receiving.
    let got = cells("summary_suppliers", "2026-01-06").collect::<Vec<_>>();
    assert_eq!(got, [["Manila Grocers Supply", "1", "₱240.00"]]);
    let spent: Vec<_> = cells("summary_expenses", "2026-01-05").collect();
    assert_eq!(spent[0], ["Utilities", "1", "₱3,500.00", "₱375.00"]);
    assert_eq!(spent[1], ["Supplies", "1", "₱450.00", "₱0.00"]);
    let stock = rows("inventory_summary", "2026-01-06");
    assert_eq!(
        (stock.total, &stock.summary[0].value),
        (8, &"₱7,785.00".to_string())
    );
    // The sales report's other view: one row per sale instead of one per day.
    let seg = vec!["2026-01-06".to_string(), "2026-01-06".into(), "".into()];
    let day = reports::open(&r, "summary_sales".into(), seg, now()).unwrap();
    let other = day.views.iter().find(|v| !v.current).unwrap();
    let page = reports::open(&r, other.report.clone(), other.segments.clone(), now()).unwrap();
    assert_eq!(
        (day.view.as_str(), page.view.as_str()),
        ("summary", "detail")
    );
    assert!(page
        .views
        .iter()
        .any(|v| v.current && v.report == other.report));
    assert_eq!(
        uids(&page.report, "2026-01-06").collect::<Vec<_>>(),
        ["2", "3"]
    );
    assert_eq!(
        uids("detailed_expenses", "2026-01-05").collect::<Vec<_>>(),
        ["1", "2"]
    );
    assert_eq!(uids("detailed_receivings", "2026-01-06").count(), 1);
}
