mod crm;
use rpos_core::*;

#[test]
fn the_offices_requests_split_into_the_open_one_and_earlier_and_its_errors_point_at_fields() {
    let t = shop::open_training(&crm::shop("training-office", 104)).unwrap();
    let req = |id: &str, status: &str, on: &str| {
        format!(
            r#"{{"id":"{id}","status":"{status}","at":null,"when":"{on}","done_on":"","note":"","dates":[],"branch":"Main",
            "address":"a","participants":"3","tracks":["register"],"contact_name":"Ana","contact_phone":"09171234567",
            "notes":"","requested_on":"{on}","requested_by":"Ana"}}"#
        )
    };
    let form = r#""form":{"ahead_days":3,"within_days":60,"max_dates":3,"max_participants":20,"tracks":["register"],"times":["any"]}"#;
    let done = format!(
        r#"{{"requests":[{}],{form}}}"#,
        req("T1", "done", "2026-01-02")
    );
    let s = training::read_list(&t, 200, done, "2026-01-10 09:00:00".into()).unwrap();
    assert!(s.open.is_none() && s.earlier.len() == 1);
    let f = s.form.unwrap();
    assert_eq!(
        (f.min.as_str(), f.max.as_str()),
        ("2026-01-13", "2026-03-11")
    );
    // An open request takes the card and the form is not offered.
    let open = format!(
        r#"{{"requests":[{},{}],{form}}}"#,
        req("T1", "done", "2026-01-02"),
        req("T2", "new", "2026-01-09")
    );
    let s = training::read_list(&t, 200, open, "2026-01-10 09:00:00".into()).unwrap();
    assert_eq!(s.open.unwrap().id, "T2");
    assert!(s.form.is_none() && s.card.unwrap().status == "new");
    let bad =
        r#"{"errors":[{"field":"dates_0","words":"no"},{"field":"contact_phone","words":"no"}]}"#;
    match training::read_ask(&t, 200, bad.into()).unwrap() {
        TrainingAsked::Invalid { errors } => assert_eq!(errors.len(), 2),
        other => panic!("{other:?}"),
    }
    assert!(
        matches!(training::read_cancel(&t, 409, r#"{"error":"rpos_training_not_open"}"#.into()),
        Err(PosException::Forbidden { key }) if key == "rpos_training_not_open")
    );
}
