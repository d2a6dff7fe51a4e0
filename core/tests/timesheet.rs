mod crm;
use rpos_core::*;

fn q(from: Option<&str>) -> TimesheetQuery {
    TimesheetQuery {
        from: from.map(Into::into),
        to: from.map(Into::into),
        location: 0,
    }
}

#[test]
fn timesheet_rules() {
    let now = || "2026-01-06 18:00:00".to_string();
    // The manager sees everyone's week (Monday to Sunday); a missing clock-out breaks a day.
    let t = shop::open_timesheet(&crm::shop("ts", 3)).unwrap();
    let w = timesheet::screen(&t, q(None), now()).unwrap();
    assert_eq!(
        (w.from.as_str(), w.to.as_str()),
        ("2026-01-05", "2026-01-11")
    );
    assert_eq!(w.people.len(), 3);
    assert_eq!(w.broken, Some(1));
    let me = w.people.iter().find(|p| p.person_id == 1).unwrap();
    assert_eq!((me.minutes, me.total.as_str()), (250, "4:10"));
    assert!(matches!(
        timesheet::list_request(&t, q(None), 0),
        Err(PosException::Forbidden { .. })
    ));
    // A cashier sees only their own punches.
    let c = shop::open_timesheet(&crm::shop("ts1", 1)).unwrap();
    let d = timesheet::screen(&c, q(Some("2026-01-06")), now()).unwrap();
    assert_eq!(d.people.len(), 1);
    assert_eq!(d.broken, None);
}
