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

#[test]
fn a_missed_punch_needs_a_reason_a_real_time_not_yet_to_come() {
    let t = shop::open_timesheet(&crm::shop("ts2", 3)).unwrap();
    let now = 1_767_700_800; // 2026-01-06 12:00:00 UTC
    let punch = |kind: &str, date: &str, time: &str, reason: &str| MissedPunch {
        person_id: 1,
        location_id: 1,
        kind: kind.into(),
        date: date.into(),
        time: time.into(),
        reason: reason.into(),
    };
    let key = |p: MissedPunch| match timesheet::add_request(&t, p, now) {
        Err(PosException::Forbidden { key }) => key,
        other => panic!("{other:?}"),
    };
    assert_eq!(
        key(punch("in", "2026-01-06", "08:00", " ")),
        "timesheet_reason_needed"
    );
    assert_eq!(
        key(punch("late", "2026-01-06", "08:00", "forgot")),
        "rpos_timesheet_bad_punch"
    );
    assert_eq!(
        key(punch("in", "2026-02-30", "08:00", "forgot")),
        "rpos_timesheet_bad_punch"
    );
    assert_eq!(
        key(punch("out", "2026-01-06", "12:01", "forgot")),
        "rpos_timesheet_future"
    );
    // A good punch goes only to an office; this device has none.
    assert_eq!(
        key(punch("out", "2026-01-06", "11:59", "forgot")),
        "timesheet_on_server"
    );
    assert!(matches!(
        timesheet::void_request(&t, 1, "".into(), now),
        Err(PosException::Forbidden { key }) if key == "timesheet_reason_needed"
    ));
}
