mod crm;
use rpos_core::*;

#[test]
fn gcash_fields_are_checked_here_and_the_rest_is_the_offices() {
    let r = shop::open_refer(&crm::shop("refer-gcash", 104)).unwrap();
    let check = |name: &str, number: &str| {
        let f = ReferGcashFields {
            name: name.into(),
            number: number.into(),
        };
        refer::check_gcash(&r, f)
            .unwrap()
            .into_iter()
            .map(|e| e.field)
            .collect::<Vec<_>>()
    };
    assert_eq!(
        check(" ", "0917 123 456"),
        vec!["gcash_name", "gcash_number"]
    );
    assert!(check("Ana Cruz", "+63 917-123-4567").is_empty());
    assert_eq!(check("Ana Cruz", "0817 123 4567"), vec!["gcash_number"]);
    assert!(refer::page_request(&r, 1000).is_err());
}
