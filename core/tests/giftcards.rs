mod crm;
use rpos_core::*;

fn card(number: &str, amount: &str, person: &str) -> GiftcardFields {
    GiftcardFields {
        person_name: person.into(),
        person_id: person.into(),
        giftcard_number: number.into(),
        giftcard_amount: amount.into(),
    }
}

fn errors(r: GiftcardSaved) -> Vec<String> {
    match r {
        GiftcardSaved::Refused { form, .. } => form.errors.into_iter().map(|e| e.field).collect(),
        GiftcardSaved::Saved { .. } => vec![],
    }
}

#[test]
fn giftcard_rules() {
    let g = shop::open_giftcards(&crm::shop("gc", 1)).unwrap();
    let now = || "2026-03-05 14:07:09".to_string();
    let GiftcardSaved::Saved {
        giftcard_number, ..
    } = giftcards::save(&g, None, card("", "250", "203"), now()).unwrap()
    else {
        panic!("refused")
    };
    assert_eq!(giftcard_number.len(), 10);
    let bad = giftcards::save(&g, None, card("1000000001", "-5", "999"), now()).unwrap();
    assert_eq!(
        errors(bad),
        ["giftcard_number", "giftcard_amount", "person_name"]
    );
    let list = giftcards::list(
        &g,
        GiftcardsQuery {
            search: "".into(),
            sort: "value".into(),
            order: "desc".into(),
            limit: 0,
            offset: 0,
        },
    )
    .unwrap();
    assert_eq!(list.rows[0].value_text, "₱500.00");
    assert_eq!(
        giftcards::suggest_customers(&g, "cruz".into()).unwrap()[0].person_id,
        203
    );
}
